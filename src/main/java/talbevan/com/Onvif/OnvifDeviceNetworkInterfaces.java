/*
 * Reads a network interface out of a GetNetworkInterfaces answer and formats it as text. Parsing
 * starts at the first NetworkInterfaces element. The token is an attribute of that element, and
 * every other field is the first element of its name after it.
 */
package talbevan.com.Onvif;

/** The answer to GetNetworkInterfaces: the first interface of the device. */
public class OnvifDeviceNetworkInterfaces {
    public String interfaceToken;
    public String interfaceName;
    public String hwAddress;
    public String mtu;
    public String ipAddress;
    public String prefixLength;
    public String dhcp;

    public static boolean parseNetworkInterfacesResponse(String response, OnvifDeviceNetworkInterfaces iface) {
        String answer = OnvifHeaderBody.from(response, "NetworkInterfaces");
        // An answer without a NetworkInterfaces element leaves iface unchanged and returns false.
        if (answer.equals("")) {
            return false;
        }
        iface.interfaceToken = OnvifHeaderBody.getAttribute(answer, "NetworkInterfaces", "token");
        iface.interfaceName = OnvifHeaderBody.getValue(answer, "Name");
        iface.hwAddress = OnvifHeaderBody.getValue(answer, "HwAddress");
        iface.mtu = OnvifHeaderBody.getValue(answer, "MTU");
        // Only an element named exactly Address, with any prefix, matches here, not HwAddress. The
        // pattern needs "<" and an optional prefix right before the name.
        iface.ipAddress = OnvifHeaderBody.getValue(answer, "Address");
        iface.prefixLength = OnvifHeaderBody.getValue(answer, "PrefixLength");
        iface.dhcp = OnvifHeaderBody.getValue(answer, "DHCP");
        return true;
    }

    public static String interfacesToString(OnvifDeviceNetworkInterfaces iface) {
        return "Interface: " + iface.interfaceToken + " (" + iface.interfaceName + ")"
                + "\nMAC: " + iface.hwAddress + "\nMTU: " + iface.mtu
                + "\nIPv4: " + iface.ipAddress + "/" + iface.prefixLength + "\nDHCP: " + iface.dhcp;
    }
}
