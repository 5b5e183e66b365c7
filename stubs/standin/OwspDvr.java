/*
 * Stand-in for a DVR that speaks OWSP over TCP (as talbevan.com.DVRMobilePort.OwspPackage frames
 * it: a 4-byte little-endian body length, then TLVs of a 2-byte type, a 4-byte length and the
 * value). It reads the login TLV 41 (user, password, device id, client, 32 bytes each, then the
 * channel), checks user and password, answers TLV 42 (result 0 accepted, 1 refused), then sends
 * 10 H.264 frames a second of its own picture: NAL units of key frames in TLV 100, others in 102.
 * Logins are recorded in StandInCamera.commands. Not a DVR: a plain stand-in on 127.0.0.1.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class OwspDvr extends TcpServer {
    public static final int WIDTH = 320, HEIGHT = 240;

    public OwspDvr(StandInCamera cam) throws IOException {
        super(cam, "standin-owsp");
    }

    @Override
    protected void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            ByteBuffer body = ByteBuffer.wrap(readPackage(in)).order(ByteOrder.LITTLE_ENDIAN);
            short type = body.getShort();
            body.getInt();
            String user = field(body), pass = field(body), device = field(body), client = field(body);
            int channel = body.get();
            boolean ok = type == 41 && user.equals(cam.user) && pass.equals(cam.pass);
            cam.commands.add("OWSP login " + user + " channel " + channel + " " + device + " " + client
                    + (ok ? " accepted" : " refused"));
            out.write(pkg(new short[] {42}, new byte[][] {{(byte) (ok ? 0 : 1), 0}}));
            out.flush();
            if (!ok) {
                return;
            }
            H264Pictures pictures = new H264Pictures(WIDTH, HEIGHT);
            while (!closed()) {
                List<byte[]> units = pictures.next();
                short[] types = new short[units.size()];
                java.util.Arrays.fill(types, (short) (pictures.key ? 100 : 102));
                out.write(pkg(types, units.toArray(new byte[0][])));
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            // the viewer went away
        }
    }

    private static byte[] readPackage(DataInputStream in) throws IOException {
        byte[] head = new byte[4];
        in.readFully(head);
        byte[] body = new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        in.readFully(body);
        return body;
    }

    private static String field(ByteBuffer body) {
        byte[] bytes = new byte[32];
        body.get(bytes);
        int n = 0;
        while (n < bytes.length && bytes[n] != 0) n++;
        return new String(bytes, 0, n, StandardCharsets.UTF_8);
    }

    /** One package of TLVs. */
    static byte[] pkg(short[] types, byte[][] values) {
        int len = 0;
        for (byte[] v : values) len += 6 + v.length;
        ByteBuffer b = ByteBuffer.allocate(4 + len).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(len);
        for (int i = 0; i < values.length; i++) {
            b.putShort(types[i]).putInt(values[i].length).put(values[i]);
        }
        return b.array();
    }
}
