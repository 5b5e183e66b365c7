/*
 * Builds the GetStreamUri request for RTSP over unicast RTP, then splits the returned URI into the
 * port and the path that the fields keep.
 */
package talbevan.com.Onvif;

/** The answer to GetStreamUri: the RTSP port and the path (with query) of the stream. */
public class OnvifMediaStreamUri {
    public String mediaUri;
    public int mediaRtspPort;

    public static String getStreamUriCommand(String profileToken) {
        return "<trt:GetStreamUri><trt:StreamSetup><tt:Stream>RTP-Unicast</tt:Stream>"
                + "<tt:Transport><tt:Protocol>RTSP</tt:Protocol></tt:Transport></trt:StreamSetup>"
                + "<trt:ProfileToken>" + profileToken + "</trt:ProfileToken></trt:GetStreamUri>";
    }

    /** rtsp://[user:pass@]host[:port][/path]; the port is 554 when the URI has none. */
    public static boolean parseStreamUriResponse(String response, OnvifMediaStreamUri streamUri) {
        String uri = OnvifHeaderBody.getValue(OnvifHeaderBody.from(response, "MediaUri"), "Uri");
        if (uri == null || !uri.startsWith("rtsp://")) {
            return false;
        }
        String rest = uri.substring(7);
        int slash = rest.indexOf('/');
        String hostPort = slash < 0 ? rest : rest.substring(0, slash);
        // With no '@', lastIndexOf gives -1, so the whole host part is kept.
        hostPort = hostPort.substring(hostPort.lastIndexOf('@') + 1);
        int colon = hostPort.lastIndexOf(':');
        // A port text that is not a number makes parseInt throw NumberFormatException.
        streamUri.mediaRtspPort = colon < 0 ? 554 : Integer.parseInt(hostPort.substring(colon + 1));
        // A URI with no path gives "/".
        streamUri.mediaUri = slash < 0 ? "/" : rest.substring(slash);
        return true;
    }

    public static String streamUriToString(OnvifMediaStreamUri streamUri) {
        return "RTSP port: " + streamUri.mediaRtspPort + "\nPath: " + streamUri.mediaUri;
    }
}
