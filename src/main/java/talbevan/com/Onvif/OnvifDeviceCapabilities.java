/*
 * Pulls the service addresses out of a GetCapabilities answer and formats them for display.
 * parseCapabilitiesResponse cuts the response from its Capabilities element on, then takes each
 * address from its own section inside that cut. capabilitiesToString joins the five fields into
 * labelled lines.
 */
package talbevan.com.Onvif;

/** The answer to GetCapabilities: the service address of each part of the device. */
public class OnvifDeviceCapabilities {
    public String deviceXAddr;
    public String mediaXAddr;
    public String ptzXAddr;
    public String eventsXAddr;
    public String imagingXAddr;

    public static boolean parseCapabilitiesResponse(String response, OnvifDeviceCapabilities capabilities) {
        String answer = OnvifHeaderBody.from(response, "Capabilities");
        // With no Capabilities element the answer is not a capabilities answer, so the object is
        // left untouched and false is returned.
        if (answer.equals("")) {
            return false;
        }
        // Each address is the trimmed text of the first XAddr at or after that section's start
        // tag; an absent section gives "" to getValue, which then yields null.
        capabilities.deviceXAddr = OnvifHeaderBody.getValue(OnvifHeaderBody.from(answer, "Device"), "XAddr");
        capabilities.mediaXAddr = OnvifHeaderBody.getValue(OnvifHeaderBody.from(answer, "Media"), "XAddr");
        capabilities.ptzXAddr = OnvifHeaderBody.getValue(OnvifHeaderBody.from(answer, "PTZ"), "XAddr");
        capabilities.eventsXAddr = OnvifHeaderBody.getValue(OnvifHeaderBody.from(answer, "Events"), "XAddr");
        capabilities.imagingXAddr = OnvifHeaderBody.getValue(OnvifHeaderBody.from(answer, "Imaging"), "XAddr");
        return true;
    }

    public static String capabilitiesToString(OnvifDeviceCapabilities capabilities) {
        return "Device: " + capabilities.deviceXAddr + "\nMedia: " + capabilities.mediaXAddr
                + "\nPTZ: " + capabilities.ptzXAddr + "\nEvents: " + capabilities.eventsXAddr
                + "\nImaging: " + capabilities.imagingXAddr;
    }
}
