/*
 * Stand-in for a camera's RTSP source, as FFmpeg pulls it: OPTIONS, DESCRIBE (SDP of an H.264
 * video track and a G.711 u-law audio track), SETUP (TCP interleaved only; UDP gets 461), PLAY,
 * GET_PARAMETER and TEARDOWN, with Basic credentials checked from DESCRIBE on. After PLAY it sends
 * 10 frames a second of its own changing picture, H.264 packed into RTP per RFC 6184 (single NAL
 * units, FU-A above 1400 bytes), and a tone, interleaved on the RTSP connection. One stream per
 * ONVIF profile path (OnvifRtspDvr.PROFILES). Requests are recorded in StandInCamera.commands.
 * Not a camera: a plain stand-in on 127.0.0.1.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each connection gets one Connection, whose serve loop reads requests, skips interleaved RTCP and
 * request bodies, and passes each request to handle; DESCRIBE creates the picture source and its
 * first frame, which sdp and then send reuse; PLAY starts a daemon thread running send; rtp and
 * reply write under the same lock, so media packets and responses never mix on the shared stream.
 */
public class RtspSource extends TcpServer {
    private static final int MAX_PAYLOAD = 1400;

    public RtspSource(StandInCamera cam) throws IOException {
        super(cam, "standin-rtsp");
    }

    @Override
    protected void serve(Socket s) {
        new Connection(s).serve();
    }

    private class Connection {
        final Socket socket;
        OutputStream out;
        H264Pictures pictures;
        List<byte[]> firstFrame;
        int videoChannel = 0, audioChannel = 2;
        volatile boolean playing;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try (Socket s = socket) {
                InputStream in = new BufferedInputStream(s.getInputStream());
                out = s.getOutputStream();
                int c;
                while ((c = in.read()) >= 0) {
                    if (c == '$') { // the player's RTCP, interleaved
                        in.read();
                        in.skipNBytes((in.read() << 8) | in.read());
                        continue;
                    }
                    String[] request = ((char) c + readLine(in)).split(" ");
                    Map<String, String> headers = new HashMap<>();
                    for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                        int colon = line.indexOf(':');
                        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                    in.skipNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                    handle(request[0], request[1], headers);
                }
            } catch (IOException | RuntimeException e) {
                // the player went away
            } finally {
                playing = false;
            }
        }

        void handle(String method, String uri, Map<String, String> headers) throws IOException {
            String cseq = headers.get("cseq");
            String path = uri.replaceFirst("^rtsp://[^/]*", "");
            cam.commands.add("RTSP " + method + " " + path);
            String[] profile = null;
            for (String[] p : OnvifRtspDvr.PROFILES) {
                if (path.startsWith("/" + p[2])) profile = p;
            }
            if (method.equals("OPTIONS")) {
                reply(cseq, "200 OK", "Public: OPTIONS, DESCRIBE, SETUP, PLAY, GET_PARAMETER, TEARDOWN\r\n", null);
            } else if (!authorized(headers.get("authorization"))) {
                reply(cseq, "401 Unauthorized", "WWW-Authenticate: Basic realm=\"standin\"\r\n", null);
            } else if (profile == null) {
                reply(cseq, "404 Not Found", "", null);
            } else if (method.equals("DESCRIBE")) {
                pictures = new H264Pictures(Integer.parseInt(profile[3]), Integer.parseInt(profile[4]));
                firstFrame = pictures.next();
                reply(cseq, "200 OK", "Content-Base: rtsp://" + StandInCamera.HOST + ":" + port() + "/" + profile[2]
                        + "/\r\nContent-Type: application/sdp\r\n", sdp());
            } else if (method.equals("SETUP")) {
                String transport = headers.getOrDefault("transport", "");
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("interleaved=(\\d+)").matcher(transport);
                if (!transport.contains("RTP/AVP/TCP") || !m.find()) {
                    reply(cseq, "461 Unsupported Transport", "", null);
                    return;
                }
                int channel = Integer.parseInt(m.group(1));
                if (path.endsWith("trackID=1")) audioChannel = channel; else videoChannel = channel;
                // The session id is a fixed 4711 on every connection, and no request's Session
                // header is ever checked, unlike RFC 2326, where a server answers a request for an
                // unknown session with 454 Session Not Found.
                reply(cseq, "200 OK", "Transport: RTP/AVP/TCP;unicast;interleaved=" + channel + "-" + (channel + 1)
                        + "\r\nSession: 4711;timeout=60\r\n", null);
            } else if (method.equals("PLAY")) {
                reply(cseq, "200 OK", "Session: 4711\r\nRange: npt=0.000-\r\n", null);
                if (!playing && pictures != null) {
                    playing = true;
                    Thread t = new Thread(this::send, "standin-rtsp-media");
                    t.setDaemon(true);
                    t.start();
                }
            } else if (method.equals("TEARDOWN")) {
                playing = false;
                reply(cseq, "200 OK", "Session: 4711\r\n", null);
            } else {
                reply(cseq, "200 OK", "Session: 4711\r\n", null);
            }
        }

        boolean authorized(String auth) {
            String wanted = Base64.getEncoder().encodeToString((cam.user + ":" + cam.pass).getBytes(StandardCharsets.UTF_8));
            return auth != null && auth.equals("Basic " + wanted);
        }

        String sdp() {
            String sps = "", pps = "", level = "42001e";
            for (byte[] unit : firstFrame) {
                if ((unit[0] & 0x1f) == 7) {
                    sps = Base64.getEncoder().encodeToString(unit);
                    level = String.format("%02x%02x%02x", unit[1], unit[2], unit[3]);
                }
                if ((unit[0] & 0x1f) == 8) pps = Base64.getEncoder().encodeToString(unit);
            }
            return "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=StandIn\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\na=control:*\r\n"
                    + "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=fmtp:96 packetization-mode=1;profile-level-id="
                    + level + ";sprop-parameter-sets=" + sps + "," + pps + "\r\na=control:trackID=0\r\n"
                    + "m=audio 0 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\na=control:trackID=1\r\n";
        }

        void reply(String cseq, String status, String headers, String body) throws IOException {
            byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            String head = "RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\n" + headers
                    + (body == null ? "" : "Content-Length: " + content.length + "\r\n") + "\r\n";
            synchronized (this) {
                out.write(head.getBytes(StandardCharsets.UTF_8));
                out.write(content);
                out.flush();
            }
        }

        /** 10 frames a second, each with 100 ms of a 440 Hz tone. */
        void send() {
            // Sequence numbers and timestamps start at 0 and the SSRCs written in rtp are fixed,
            // whereas RFC 3550 asks for random initial values.
            int videoSeq = 0, audioSeq = 0;
            long sample = 0;
            try {
                for (int n = 0; playing && !closed(); n++) {
                    List<byte[]> units = n == 0 ? firstFrame : pictures.next();
                    for (int u = 0; u < units.size(); u++) {
                        byte[] nal = units.get(u);
                        boolean last = u == units.size() - 1;
                        if (nal.length <= MAX_PAYLOAD) {
                            rtp(videoChannel, 96, videoSeq++, n * 9000, last, nal, 0, nal.length, null);
                        } else {
                            for (int off = 1; off < nal.length; off += MAX_PAYLOAD) {
                                int len = Math.min(MAX_PAYLOAD, nal.length - off);
                                boolean end = off + len == nal.length;
                                byte[] fu = {(byte) ((nal[0] & 0xe0) | 28),
                                        (byte) ((off == 1 ? 0x80 : 0) | (end ? 0x40 : 0) | (nal[0] & 0x1f))};
                                rtp(videoChannel, 96, videoSeq++, n * 9000, last && end, nal, off, len, fu);
                            }
                        }
                    }
                    byte[] tone = new byte[800];
                    for (int i = 0; i < tone.length; i++, sample++) {
                        tone[i] = ulaw((short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000)));
                    }
                    rtp(audioChannel, 0, audioSeq++, n * 800, true, tone, 0, tone.length, null);
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                playing = false;
            }
        }

        void rtp(int channel, int type, int seq, long time, boolean marker, byte[] data, int off, int len,
                 byte[] prefix) throws IOException {
            int size = 12 + (prefix == null ? 0 : prefix.length) + len;
            ByteBuffer b = ByteBuffer.allocate(4 + size);
            b.put((byte) '$').put((byte) channel).putShort((short) size);
            b.put((byte) 0x80).put((byte) ((marker ? 0x80 : 0) | type)).putShort((short) seq);
            b.putInt((int) time).putInt(type == 0 ? 0x5354414e : 0x5354414f);
            if (prefix != null) b.put(prefix);
            b.put(data, off, len);
            synchronized (this) {
                out.write(b.array());
                out.flush();
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    /** G.711 u-law of one 16-bit sample. */
    static byte ulaw(short pcm) {
        int sign = pcm < 0 ? 0x80 : 0;
        int s = Math.min(Math.abs(pcm), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (s & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
        int mantissa = (s >> (exponent + 3)) & 0x0f;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
