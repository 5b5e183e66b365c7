/*
 * Stand-in for a camera's sound and control over HTTP: the audio stream that AudioACAS plays (a
 * 500 Hz tone it makes, G.711 mu-law, 8000 Hz, mono: AudioInfor's defaults), the talk upload of
 * TalkClientACAS (/dev/speaker.cgi) and PTZ command paths (Basic, and one that takes only Digest).
 * It also starts the stand-in Foscam command/media port (FoscamServer). Not a camera: a plain
 * stand-in that checks the user and password and keeps what it receives in StandInCamera's fields.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioTalkPtz {
    /** AudioInfor.audio_url of a camera on the stand-in. */
    public static final String AUDIO_PATH = "audio.cgi";
    public static final String TALK_PATH = "dev/speaker.cgi";
    /** PTZ commands with Basic credentials, e.g. "ptz.cgi?move=up". */
    public static final String PTZ_PATH = "ptz.cgi";
    /** PTZ commands that answer Basic with a Digest challenge, e.g. "ptz_digest.cgi?move=up". */
    public static final String PTZ_DIGEST_PATH = "ptz_digest.cgi";
    public static final int TONE_HZ = 500;
    public static final int TONE_AMPLITUDE = 8000;
    private static final String REALM = "standin";
    private static final Set<String> nonces = ConcurrentHashMap.newKeySet();

    public static void register(StandInCamera cam) throws IOException {
        cam.http.createContext("/" + AUDIO_PATH, ex -> audio(cam, ex));
        cam.http.createContext("/" + TALK_PATH, ex -> talk(cam, ex));
        cam.http.createContext("/" + PTZ_PATH, ex -> {
            if (!basic(cam, ex)) return;
            cam.commands.add(ex.getRequestURI().toString());
            StandInCamera.send(ex, 200, "text/plain", "OK".getBytes());
        });
        cam.http.createContext("/" + PTZ_DIGEST_PATH, ex -> ptzDigest(cam, ex));
        cam.servers.add(new FoscamServer(cam));
    }

    public static int foscamPort(StandInCamera cam) {
        for (AutoCloseable s : cam.servers)
            if (s instanceof FoscamServer) return ((FoscamServer) s).port();
        return -1;
    }

    public static void printPorts(StandInCamera cam) {
        System.out.println("Foscam command/media TCP port " + foscamPort(cam) + "; on the HTTP port: audio /" + AUDIO_PATH
                + " (mu-law 8000 Hz mono), talk /" + TALK_PATH + ", PTZ /" + PTZ_PATH + "?move=up (Basic), /"
                + PTZ_DIGEST_PATH + "?move=up (Digest)");
    }

    /** Sample n of the tone, 16-bit. */
    static short tone(long n) {
        return (short) Math.round(TONE_AMPLITUDE * Math.sin(2 * Math.PI * TONE_HZ * n / 8000.0));
    }

    /** G.711 mu-law of one 16-bit sample. */
    static byte mulaw(short sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int v = Math.min(Math.abs(sample), 32635) + 0x84;
        int exp = 7;
        for (int mask = 0x4000; (v & mask) == 0 && exp > 0; mask >>= 1) exp--;
        return (byte) ~(sign | (exp << 4) | ((v >> (exp + 3)) & 0x0F));
    }

    private static boolean basic(StandInCamera cam, HttpExchange ex) throws IOException {
        if (cam.basicOk(ex)) return true;
        ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + REALM + "\"");
        StandInCamera.send(ex, 401, "text/plain", "Unauthorized".getBytes());
        return false;
    }

    /** The tone, mu-law coded, in real time (320 bytes each 40 ms) until the client goes. */
    private static void audio(StandInCamera cam, HttpExchange ex) throws IOException {
        cam.commands.add(ex.getRequestURI().toString());
        if (!basic(cam, ex)) return;
        ex.getResponseHeaders().set("Content-Type", "audio/basic");
        ex.sendResponseHeaders(200, 0);
        long n = 0;
        try (OutputStream os = ex.getResponseBody()) {
            byte[] block = new byte[320];
            while (true) {
                for (int i = 0; i < block.length; i++) block[i] = mulaw(tone(n++));
                os.write(block);
                os.flush();
                Thread.sleep(40);
            }
        } catch (IOException | InterruptedException e) {
            // the client has gone
        } finally {
            ex.close();
        }
    }

    private static void talk(StandInCamera cam, HttpExchange ex) throws IOException {
        cam.commands.add(ex.getRequestURI().toString());
        if (!basic(cam, ex)) return;
        byte[] body = ex.getRequestBody().readAllBytes();
        synchronized (cam.talkAudio) {
            cam.talkAudio.write(body);
        }
        StandInCamera.send(ex, 200, "text/plain", "OK".getBytes());
    }

    /** Takes a command only with a valid Digest answer to a nonce it gave; else a Digest challenge. */
    private static void ptzDigest(StandInCamera cam, HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Digest ") && digestOk(cam, ex.getRequestMethod(), auth.substring(7))) {
            cam.commands.add(ex.getRequestURI().toString());
            StandInCamera.send(ex, 200, "text/plain", "OK".getBytes());
            return;
        }
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        String n = hex(nonce);
        nonces.add(n);
        ex.getResponseHeaders().set("WWW-Authenticate",
                "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + n + "\", algorithm=MD5");
        StandInCamera.send(ex, 401, "text/plain", "Unauthorized".getBytes());
    }

    private static boolean digestOk(StandInCamera cam, String method, String header) {
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header);
        while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        if (!cam.user.equals(p.get("username")) || !REALM.equals(p.get("realm")) || !nonces.contains(p.get("nonce")))
            return false;
        String ha1 = md5(cam.user + ":" + REALM + ":" + cam.pass);
        String ha2 = md5(method + ":" + p.get("uri"));
        String expected = p.containsKey("qop")
                ? md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2)
                : md5(ha1 + ":" + p.get("nonce") + ":" + ha2);
        return expected.equals(p.get("response"));
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
