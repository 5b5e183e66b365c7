/*
 * Stand-in camera: plays, on 127.0.0.1, every kind of camera and DVR that the app speaks to
 * (HTTP snapshot and MJPEG cameras, their CGI commands and logins, HTTP audio and talk-back, an
 * ONVIF device service, an RTSP source, a Foscam command/media port and an OWSP DVR). Cameras are
 * devices: this is not one, only a plain stand-in so that the app can run here. It checks
 * the user and password it is given, makes its own pictures and sound, and keeps what it receives
 * in the public fields below.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInCamera {
    public static final String HOST = "127.0.0.1";
    public final String user;
    public final String pass;
    public final HttpServer http;
    /** Each request path (with its query) and each command frame received, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** Talk audio received, as the bytes that arrived. */
    public final ByteArrayOutputStream talkAudio = new ByteArrayOutputStream();
    /** Talk audio received, decoded to 16-bit samples where the protocol carries a codec. */
    public final List<Short> talkSamples = new CopyOnWriteArrayList<>();
    /** Every server started beside the HTTP one, closed by stop(). */
    public final List<AutoCloseable> servers = new CopyOnWriteArrayList<>();

    public StandInCamera(String user, String pass) throws IOException {
        this.user = user;
        this.pass = pass;
        http = HttpServer.create(new InetSocketAddress(HOST, 0), 50);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts every part on ports that the system chooses. */
    public static StandInCamera start(String user, String pass) throws Exception {
        StandInCamera cam = new StandInCamera(user, pass);
        HttpCameras.register(cam);
        AudioTalkPtz.register(cam);
        OnvifRtspDvr.register(cam);
        cam.http.start();
        return cam;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1", as a camera's URL column holds it. */
    public String url() {
        return "http://" + HOST;
    }

    /** True when the request carries this camera's user and password as Basic credentials. */
    public boolean basicOk(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return false;
        String given = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        return given.equals(user + ":" + pass);
    }

    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    public void stop() {
        http.stop(0);
        for (AutoCloseable s : servers) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Starts the stand-in and prints its ports: java standin.StandInCamera [user] [pass]. */
    public static void main(String[] args) throws Exception {
        StandInCamera cam = start(args.length > 0 ? args[0] : "admin", args.length > 1 ? args[1] : "admin");
        System.out.println("stand-in camera on " + HOST + ", HTTP port " + cam.httpPort());
        OnvifRtspDvr.printPorts(cam);
        AudioTalkPtz.printPorts(cam);
        Thread.currentThread().join();
    }
}
