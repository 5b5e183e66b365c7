/*
 * Parses a GetProfiles answer into one profile, with its token, name, video encoder settings and
 * PTZ node, and shows the result as text. getProfilesCommand gives the body to wrap in the SOAP
 * envelope.
 */
package talbevan.com.Onvif;

/** One media profile of a GetProfiles answer. */
public class OnvifMediaProfiles {
    public String profileToken;
    public String profileName;
    public String videoEncoding;
    public String videoWidth;
    public String videoHeight;
    public String ptzNodeToken;

    public static String getProfilesCommand() {
        return "<trt:GetProfiles/>";
    }

    /** Reads the first Profiles element of the text. */
    public static boolean parseProfilesResponse(String response, OnvifMediaProfiles profile) {
        String token = OnvifHeaderBody.getAttribute(response, "Profiles", "token");
        // A response with no Profiles element carrying a token attribute fails, and nothing in
        // profile is changed.
        if (token == null) {
            return false;
        }
        profile.profileToken = token;
        // Name is the first Name element anywhere in the response.
        profile.profileName = OnvifHeaderBody.getValue(response, "Name");
        // Encoding, width and height are searched from the VideoEncoderConfiguration start tag on.
        // When that element is missing, from returns "" and all three become null; the PTZ node
        // token below works the same way with PTZConfiguration.
        String video = OnvifHeaderBody.from(response, "VideoEncoderConfiguration");
        profile.videoEncoding = OnvifHeaderBody.getValue(video, "Encoding");
        profile.videoWidth = OnvifHeaderBody.getValue(video, "Width");
        profile.videoHeight = OnvifHeaderBody.getValue(video, "Height");
        profile.ptzNodeToken = OnvifHeaderBody.getValue(OnvifHeaderBody.from(response, "PTZConfiguration"), "NodeToken");
        return true;
    }

    public static String profilesToString(OnvifMediaProfiles profile) {
        return "Profile: " + profile.profileToken + " (" + profile.profileName + ")"
                + "\nVideo: " + profile.videoEncoding + " " + profile.videoWidth + "x" + profile.videoHeight
                + "\nPTZ node: " + profile.ptzNodeToken + "\n";
    }
}
