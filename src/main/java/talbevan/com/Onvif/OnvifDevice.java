package talbevan.com.Onvif;

import java.net.URL;

/** One ONVIF device: where its device service is, its credentials and what was read from it. */
public class OnvifDevice {
    public String baseUrl;
    public String webPath;
    public int webPort;
    public String userName;
    public String passWord;
    public URL discoveredURL;
    public String webURL;
    public String rtspURL;

    public OnvifDeviceInformation devInfo;
    public OnvifDeviceScopes scopes;
    public OnvifDeviceCapabilities devCapabilities;
    public OnvifMediaProfiles[] mediaProfiles = new OnvifMediaProfiles[2];
    public OnvifDeviceNetworkInterfaces devNetInterface;
    public OnvifMediaStreamUri mediaStreamUri;
}
