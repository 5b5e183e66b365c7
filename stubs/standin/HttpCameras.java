/*
 * Stand-in for the HTTP cameras that the app's camera views read (not a camera, only a plain
 * stand-in so that the views can run here). On the stand-in's HTTP port it answers, as the views
 * expect it:
 *   /snapshot.jpg                 a JPEG snapshot (Basic)                   CameraImageViewMjpeg
 *   /video.mjpg                   an MJPEG stream, multipart/x-mixed-replace (Basic)
 *   /gkb/snapshot.cgi, .jpg       the .cgi takes a picture, the .jpg gives it (Basic)  GKB
 *   /tenvis/snapshot.htm          a page with path="/tenvis/pic/N.jpg", then that picture (Basic)
 *   /cgi-bin/CGIProxy.fcgi?cmd=   Foscam HD: setSnapConfig, setSubStreamFormat, snapPicture2
 *   /cgi-bin/CGIStream.cgi?cmd=GetMJStream   Foscam HD MJPEG sub stream (usr and pwd in the query)
 *   /login.cgi, /ubnt/snapshot.jpg          Ubiquiti: form login gives a cookie, images need it
 *   /dropcam/login, /dropcam/get_image      Dropcam: the same with its own cookie
 * Pictures are drawn here, different in every frame. Every request (but those refused for lack of
 * Basic credentials) is kept in cam.commands.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpCameras {
    private final StandInCamera cam;
    private final AtomicInteger frame = new AtomicInteger();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> tenvisPictures = new ConcurrentHashMap<>();
    private volatile byte[] gkbPicture;
    private volatile float foscamQuality = 0.9f;
    private volatile int foscamSubFormat = 0;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private HttpCameras(StandInCamera cam) {
        this.cam = cam;
    }

    static void register(StandInCamera cam) {
        HttpCameras c = new HttpCameras(cam);
        c.on("/snapshot.jpg", true, ex -> StandInCamera.send(ex, 200, "image/jpeg", c.picture(0.9f)));
        c.on("/video.mjpg", true, ex -> c.stream(ex, 0.9f));
        c.on("/gkb/", true, ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/gkb/snapshot.cgi")) {
                c.gkbPicture = c.picture(0.9f);
                StandInCamera.send(ex, 200, "text/plain", "ok".getBytes());
            } else if (path.equals("/gkb/snapshot.jpg") && c.gkbPicture != null) {
                StandInCamera.send(ex, 200, "image/jpeg", c.gkbPicture);
            } else {
                StandInCamera.send(ex, 404, null, new byte[0]);
            }
        });
        c.on("/tenvis/", true, ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] picture = c.tenvisPictures.remove(path);
            if (path.equals("/tenvis/snapshot.htm")) {
                byte[] made = c.picture(0.9f);
                String name = "/tenvis/pic/" + c.frame.get() + ".jpg";
                c.tenvisPictures.put(name, made);
                StandInCamera.send(ex, 200, "text/html", ("<html><script>var path=\"" + name + "\";</script></html>").getBytes());
            } else if (picture != null) {
                StandInCamera.send(ex, 200, "image/jpeg", picture);
            } else {
                StandInCamera.send(ex, 404, null, new byte[0]);
            }
        });
        c.on("/cgi-bin/CGIProxy.fcgi", false, ex -> {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (!c.foscamUser(q, ex)) return;
            String cmd = q.getOrDefault("cmd", "");
            if (cmd.equals("snapPicture2")) {
                StandInCamera.send(ex, 200, "image/jpeg", c.picture(c.foscamQuality));
                return;
            }
            if (cmd.equals("setSnapConfig")) {
                c.foscamQuality = "0".equals(q.get("snapQuality")) ? 0.3f : 0.9f;
            } else if (cmd.equals("setSubStreamFormat")) {
                c.foscamSubFormat = Integer.parseInt(q.getOrDefault("format", "0"));
            }
            foscamResult(ex, 0);
        });
        c.on("/cgi-bin/CGIStream.cgi", false, ex -> {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (!c.foscamUser(q, ex)) return;
            // the sub stream gives MJPEG only once its format is set to 1
            if ("GetMJStream".equals(q.get("cmd")) && c.foscamSubFormat == 1) c.stream(ex, 0.9f);
            else foscamResult(ex, -1);
        });
        c.on("/login.cgi", false, ex -> c.login(ex, "AIROS_SESSIONID"));
        c.on("/ubnt/", false, ex -> c.withCookie(ex, "AIROS_SESSIONID"));
        c.on("/dropcam/login", false, ex -> c.login(ex, "website_2"));
        c.on("/dropcam/get_image", false, ex -> c.withCookie(ex, "website_2"));
    }

    /** A context; with basic, requests without the camera's Basic credentials get a challenge. */
    private void on(String path, boolean basic, HttpHandler handler) {
        cam.http.createContext(path, ex -> {
            try {
                if (basic && !basic(ex)) return;
                cam.commands.add(ex.getRequestURI().toString());
                handler.handle(ex);
            } catch (IOException e) {
                ex.close();
            }
        });
    }

    /** True with the camera's Basic credentials; else answers a Basic challenge. */
    private boolean basic(HttpExchange ex) throws IOException {
        if (cam.basicOk(ex)) return true;
        ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"standin\"");
        StandInCamera.send(ex, 401, null, new byte[0]);
        return false;
    }

    /** Foscam HD takes usr and pwd in the query and answers -2 to wrong ones. */
    private boolean foscamUser(Map<String, String> q, HttpExchange ex) throws IOException {
        if (cam.user.equals(q.get("usr")) && cam.pass.equals(q.get("pwd"))) return true;
        foscamResult(ex, -2);
        return false;
    }

    private static void foscamResult(HttpExchange ex, int result) throws IOException {
        StandInCamera.send(ex, 200, "text/xml", ("<CGI_Result>\n<result>" + result + "</result>\n</CGI_Result>").getBytes());
    }

    /** A form login with username and password; the answer sets a new session cookie. */
    private void login(HttpExchange ex, String cookie) throws IOException {
        Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!"POST".equals(ex.getRequestMethod()) || !cam.user.equals(form.get("username")) || !cam.pass.equals(form.get("password"))) {
            StandInCamera.send(ex, 403, "text/plain", "login failed".getBytes());
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        ex.getResponseHeaders().add("Set-Cookie", cookie + "=" + session + "; Path=/");
        StandInCamera.send(ex, 200, "application/json", "{\"status\":0}".getBytes());
    }

    /** A picture, only for a request with a session cookie that a login gave. */
    private void withCookie(HttpExchange ex, String cookie) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(cookie) && sessions.contains(kv[1])) {
                    StandInCamera.send(ex, 200, "image/jpeg", picture(0.9f));
                    return;
                }
            }
        }
        StandInCamera.send(ex, 401, "text/plain", "no session".getBytes());
    }

    /** multipart/x-mixed-replace, about 10 pictures a second, until the reader goes away. */
    private void stream(HttpExchange ex, float quality) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=standinframe");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream os = ex.getResponseBody()) {
            while (true) {
                byte[] jpeg = picture(quality);
                os.write(("--standinframe\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes());
                os.write(jpeg);
                os.write("\r\n".getBytes());
                os.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The next picture: its colour, a moving bar and its number in binary change every frame. */
    byte[] picture(float quality) throws IOException {
        int n = frame.incrementAndGet();
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((n % 60) / 60f, 0.6f, 0.9f));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        g.fillRect((n * 8) % 320, 0, 16, 200);
        for (int i = 0; i < 16; i++) {
            g.setColor(((n >> i) & 1) == 1 ? Color.BLACK : Color.WHITE);
            g.fillRect(i * 20, 210, 20, 30);
        }
        g.dispose();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(img, null, null), param);
        }
        writer.dispose();
        return out.toByteArray();
    }

    private static Map<String, String> query(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }
}
