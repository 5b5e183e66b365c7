package talbevan.com.Onvif;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SOAP envelope around an ONVIF command: its start (namespaces, then a WS-Security
 * UsernameToken with a password digest, then the body's start tag) and its end.
 */
public class OnvifHeaderBody {

    private static final String WSSE =
            "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String WSU =
            "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    private static final String TOKEN_PROFILE =
            "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0";

    /** PasswordDigest = Base64(SHA-1(nonce + created + password)). */
    public static String getAuthorizationHeader(OnvifDevice device) {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String created = format.format(new Date());
        String digest;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(nonce);
            sha1.update(created.getBytes());
            sha1.update(device.passWord.getBytes());
            digest = Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\""
                + " xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
                + " xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\""
                + " xmlns:tt=\"http://www.onvif.org/ver10/schema\">"
                + "<s:Header><wsse:Security s:mustUnderstand=\"1\" xmlns:wsse=\"" + WSSE + "\""
                + " xmlns:wsu=\"" + WSU + "\"><wsse:UsernameToken>"
                + "<wsse:Username>" + device.userName + "</wsse:Username>"
                + "<wsse:Password Type=\"" + TOKEN_PROFILE + "#PasswordDigest\">" + digest
                + "</wsse:Password>"
                + "<wsse:Nonce EncodingType=\"http://docs.oasis-open.org/wss/2004/01/"
                + "oasis-200401-wss-soap-message-security-1.0#Base64Binary\">"
                + Base64.encodeToString(nonce, Base64.NO_WRAP) + "</wsse:Nonce>"
                + "<wsu:Created>" + created + "</wsu:Created>"
                + "</wsse:UsernameToken></wsse:Security></s:Header><s:Body>";
    }

    public static String getEnvelopeEnd() {
        return "</s:Body></s:Envelope>";
    }

    /** The XML with one element per line, for showing. */
    public static String simpleSoapFormatter(String xml) {
        return xml.replaceAll(">\\s*<", ">\n<").trim();
    }

    /** The text of the first element with this local name (any namespace prefix), or null. */
    static String getValue(String xml, String name) {
        Matcher m = Pattern.compile("<(\\w+:)?" + name + "(\\s[^>]*)?>([^<]*)</(\\w+:)?" + name + ">")
                .matcher(xml);
        return m.find() ? m.group(3).trim() : null;
    }

    /** The value of an attribute on the first element with this local name, or null. */
    static String getAttribute(String xml, String name, String attribute) {
        Matcher m = Pattern.compile("<(\\w+:)?" + name + "\\s[^>]*?" + attribute + "=\"([^\"]*)\"")
                .matcher(xml);
        return m.find() ? m.group(2) : null;
    }

    /** The part of the XML from the first element with this local name on, or "" if none. */
    static String from(String xml, String name) {
        Matcher m = Pattern.compile("<(\\w+:)?" + name + "[\\s>/]").matcher(xml);
        return m.find() ? xml.substring(m.start()) : "";
    }
}
