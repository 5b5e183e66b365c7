package talbevan.com.Onvif;

/** The PTZ Stop command, ending pan, tilt and zoom. */
public class OnvifPtzStop {

    public static String getStopCommand(String token) {
        return "<tptz:Stop><tptz:ProfileToken>" + token + "</tptz:ProfileToken>"
                + "<tptz:PanTilt>true</tptz:PanTilt><tptz:Zoom>true</tptz:Zoom></tptz:Stop>";
    }
}
