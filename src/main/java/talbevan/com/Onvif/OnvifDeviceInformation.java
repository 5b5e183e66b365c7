/*
 * Holds the identity a device reports and fills it from a GetDeviceInformation answer. The command
 * string goes inside the SOAP envelope, the answer is parsed into five fields, and
 * deviceInformationToString shows them one per line.
 */
package talbevan.com.Onvif;

/** The answer to GetDeviceInformation. */
public class OnvifDeviceInformation {
    public String manufacturer;
    public String model;
    public String firmwareVersion;
    public String serialNumber;
    public String hardwareId;

    public static String getDeviceInformationCommand() {
        return "<tds:GetDeviceInformation/>";
    }

    public static boolean parseDeviceInformationResponse(String response, OnvifDeviceInformation info) {
        String answer = OnvifHeaderBody.from(response, "GetDeviceInformationResponse");
        // Without the response element nothing is written into info, and false tells the caller
        // the call failed.
        if (answer.equals("")) {
            return false;
        }
        // Each field is the trimmed text of the first element of that local name after the
        // response start, or null when there is none.
        info.manufacturer = OnvifHeaderBody.getValue(answer, "Manufacturer");
        info.model = OnvifHeaderBody.getValue(answer, "Model");
        info.firmwareVersion = OnvifHeaderBody.getValue(answer, "FirmwareVersion");
        info.serialNumber = OnvifHeaderBody.getValue(answer, "SerialNumber");
        info.hardwareId = OnvifHeaderBody.getValue(answer, "HardwareId");
        return true;
    }

    public static String deviceInformationToString(OnvifDeviceInformation info) {
        return "Manufacturer: " + info.manufacturer + "\nModel: " + info.model
                + "\nFirmware: " + info.firmwareVersion + "\nSerial number: " + info.serialNumber
                + "\nHardware id: " + info.hardwareId;
    }
}
