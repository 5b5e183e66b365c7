/*
 * Stand-in for an ONVIF camera and a DVR: the ONVIF device service (/onvif/device_service on the
 * stand-in's HTTP server; it checks the WS-Security UsernameToken digest against the user and
 * password and answers GetDeviceInformation, GetProfiles with two profiles and GetStreamUri with
 * that profile's path on the RTSP source), and starts the RTSP source (RtspSource) and the OWSP
 * DVR (OwspDvr). SOAP commands are recorded in StandInCamera.commands. Not a camera: a plain
 * stand-in on 127.0.0.1.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnvifRtspDvr {
    /** Each profile: token, name, RTSP path, width, height. */
    public static final String[][] PROFILES = {
            {"profile_1", "MainStream", "stream1", "320", "240"},
            {"profile_2", "SubStream", "stream2", "176", "144"}};
    public static final String DEVICE_SERVICE = "/onvif/device_service";

    public static void register(StandInCamera cam) throws IOException {
        cam.servers.add(new RtspSource(cam));
        cam.servers.add(new OwspDvr(cam));
        cam.http.createContext(DEVICE_SERVICE, ex -> deviceService(cam, ex));
    }

    public static int rtspPort(StandInCamera cam) {
        for (AutoCloseable s : cam.servers) if (s instanceof RtspSource) return ((RtspSource) s).port();
        return -1;
    }

    public static int dvrPort(StandInCamera cam) {
        for (AutoCloseable s : cam.servers) if (s instanceof OwspDvr) return ((OwspDvr) s).port();
        return -1;
    }

    public static void printPorts(StandInCamera cam) {
        System.out.println("ONVIF device service: http://" + StandInCamera.HOST + ":" + cam.httpPort() + DEVICE_SERVICE);
        for (String[] p : PROFILES) {
            System.out.println("RTSP " + p[1] + " " + p[3] + "x" + p[4] + " (Basic user:pass): rtsp://" + StandInCamera.HOST + ":"
                    + rtspPort(cam) + "/" + p[2]);
        }
        System.out.println("OWSP DVR: " + StandInCamera.HOST + " port " + dvrPort(cam));
    }

    private static void deviceService(StandInCamera cam, HttpExchange ex) throws IOException {
        String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String body = request.substring(request.indexOf("Body>") + 5);
        Matcher command = Pattern.compile("<(\\w+:)?(\\w+)").matcher(body);
        String name = command.find() ? command.group(2) : "";
        cam.commands.add("ONVIF " + name + (value(body, "ProfileToken") == null ? "" : " " + value(body, "ProfileToken")));
        if (!digestOk(cam, request)) {
            soap(ex, 400, "<SOAP-ENV:Fault><SOAP-ENV:Code><SOAP-ENV:Value>SOAP-ENV:Sender</SOAP-ENV:Value>"
                    + "<SOAP-ENV:Subcode><SOAP-ENV:Value>ter:NotAuthorized</SOAP-ENV:Value></SOAP-ENV:Subcode>"
                    + "</SOAP-ENV:Code><SOAP-ENV:Reason><SOAP-ENV:Text xml:lang=\"en\">Sender not authorized"
                    + "</SOAP-ENV:Text></SOAP-ENV:Reason></SOAP-ENV:Fault>");
            return;
        }
        StringBuilder answer = new StringBuilder();
        if (name.equals("GetDeviceInformation")) {
            answer.append("<tds:GetDeviceInformationResponse><tds:Manufacturer>StandIn</tds:Manufacturer>")
                    .append("<tds:Model>OnvifRtspDvr</tds:Model><tds:FirmwareVersion>1.0</tds:FirmwareVersion>")
                    .append("<tds:SerialNumber>").append(rtspPort(cam)).append("</tds:SerialNumber>")
                    .append("<tds:HardwareId>standin</tds:HardwareId></tds:GetDeviceInformationResponse>");
        } else if (name.equals("GetProfiles")) {
            answer.append("<trt:GetProfilesResponse>");
            for (String[] p : PROFILES) {
                answer.append("<trt:Profiles token=\"").append(p[0]).append("\" fixed=\"true\"><tt:Name>").append(p[1])
                        .append("</tt:Name><tt:VideoEncoderConfiguration token=\"venc_").append(p[0])
                        .append("\"><tt:Name>venc</tt:Name><tt:Encoding>H264</tt:Encoding><tt:Resolution><tt:Width>")
                        .append(p[3]).append("</tt:Width><tt:Height>").append(p[4])
                        .append("</tt:Height></tt:Resolution></tt:VideoEncoderConfiguration>")
                        .append("<tt:PTZConfiguration token=\"ptz\"><tt:Name>ptz</tt:Name><tt:NodeToken>ptz_node")
                        .append("</tt:NodeToken></tt:PTZConfiguration></trt:Profiles>");
            }
            answer.append("</trt:GetProfilesResponse>");
        } else if (name.equals("GetStreamUri")) {
            String path = null;
            for (String[] p : PROFILES) if (p[0].equals(value(body, "ProfileToken"))) path = p[2];
            if (path == null) {
                soap(ex, 400, "<SOAP-ENV:Fault><SOAP-ENV:Code><SOAP-ENV:Value>SOAP-ENV:Sender</SOAP-ENV:Value>"
                        + "<SOAP-ENV:Subcode><SOAP-ENV:Value>ter:NoProfile</SOAP-ENV:Value></SOAP-ENV:Subcode>"
                        + "</SOAP-ENV:Code></SOAP-ENV:Fault>");
                return;
            }
            answer.append("<trt:GetStreamUriResponse><trt:MediaUri><tt:Uri>rtsp://").append(StandInCamera.HOST)
                    .append(":").append(rtspPort(cam)).append("/").append(path)
                    .append("</tt:Uri><tt:InvalidAfterConnect>false</tt:InvalidAfterConnect>")
                    .append("<tt:InvalidAfterReboot>false</tt:InvalidAfterReboot><tt:Timeout>PT0S</tt:Timeout>")
                    .append("</trt:MediaUri></trt:GetStreamUriResponse>");
        } else {
            soap(ex, 400, "<SOAP-ENV:Fault><SOAP-ENV:Code><SOAP-ENV:Value>SOAP-ENV:Receiver</SOAP-ENV:Value>"
                    + "<SOAP-ENV:Subcode><SOAP-ENV:Value>ter:ActionNotSupported</SOAP-ENV:Value>"
                    + "</SOAP-ENV:Subcode></SOAP-ENV:Code></SOAP-ENV:Fault>");
            return;
        }
        soap(ex, 200, answer.toString());
    }

    /** The UsernameToken's PasswordDigest is Base64(SHA-1(nonce + created + password)). */
    private static boolean digestOk(StandInCamera cam, String request) {
        String user = value(request, "Username"), digest = value(request, "Password");
        String nonce = value(request, "Nonce"), created = value(request, "Created");
        if (user == null || digest == null || nonce == null || created == null || !user.equals(cam.user)) {
            return false;
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(Base64.getDecoder().decode(nonce));
            sha1.update(created.getBytes(StandardCharsets.UTF_8));
            sha1.update(cam.pass.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sha1.digest()).equals(digest);
        } catch (Exception e) {
            return false;
        }
    }

    private static String value(String xml, String name) {
        Matcher m = Pattern.compile("<(\\w+:)?" + name + "(\\s[^>]*)?>([^<]*)</").matcher(xml);
        return m.find() ? m.group(3).trim() : null;
    }

    private static void soap(HttpExchange ex, int code, String body) throws IOException {
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
                + " xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\""
                + " xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
                + " xmlns:tt=\"http://www.onvif.org/ver10/schema\""
                + " xmlns:ter=\"http://www.onvif.org/ver10/error\"><SOAP-ENV:Body>" + body
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
        StandInCamera.send(ex, code, "application/soap+xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }
}
