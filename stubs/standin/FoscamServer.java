/*
 * Stand-in for the TCP port of a Foscam SD camera, as FoscamTCPClient speaks to it: frames of a
 * 23-byte header (MO_O on the command connection, MO_V on the media connection; operation and text
 * length little-endian at bytes 4 and 15) and a text. Login, verify (checks user and password),
 * audio start (then an IMA ADPCM tone on the MO_V connection with that connection id), talk start
 * (Talk_Data frames decoded into StandInCamera.talkSamples), keep-alive, audio and talk end; every
 * frame is recorded in StandInCamera.commands. Not a camera: a plain stand-in on 127.0.0.1.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FoscamServer extends TcpServer {
    private static final int[] INDEX = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
    private static final int[] STEP = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408,
            449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499,
            2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635,
            13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    private final AtomicInteger nextId = new AtomicInteger(1000);
    /** Connection ids given by audio start ("audio") and talk start ("talk"); removed at their end. */
    private final Map<Integer, String> streams = new ConcurrentHashMap<>();

    public FoscamServer(StandInCamera cam) throws IOException {
        super(cam, "standin-foscam");
    }

    @Override
    protected void serve(Socket s) {
        boolean verified = false;
        int[] started = new int[0x0C]; // the connection id that audio start (8) and talk start (0x0B) gave
        int[] adpcm = new int[2]; // predictor and step index of the talk decoder
        try (Socket socket = s) {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] head = new byte[23];
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                String kind = new String(head, 0, 4, StandardCharsets.US_ASCII);
                int op = h.getShort(4) & 0xFFFF;
                byte[] text = new byte[h.getInt(15)];
                in.readFully(text);
                ByteBuffer t = ByteBuffer.wrap(text).order(ByteOrder.LITTLE_ENDIAN);
                if (kind.equals("MO_V") && op == 0) {
                    int id = t.getInt(0);
                    String stream = streams.get(id);
                    cam.commands.add("MO_V Login " + stream + " " + id);
                    if ("audio".equals(stream)) {
                        sendAudio(out, id);
                        return;
                    }
                    if (stream == null) return;
                } else if (kind.equals("MO_V") && op == 3) {
                    int index = t.getInt(4);
                    int len = t.getInt(13);
                    cam.commands.add("MO_V Talk_Data " + index);
                    synchronized (cam.talkAudio) {
                        cam.talkAudio.write(text, 17, len);
                    }
                    List<Short> samples = new ArrayList<>();
                    for (int i = 0; i < len * 2; i++) {
                        int b = text[17 + i / 2];
                        samples.add((short) step(adpcm, (i & 1) == 0 ? (b >> 4) & 0x0F : b & 0x0F));
                    }
                    cam.talkSamples.addAll(samples);
                } else if (kind.equals("MO_O") && op == 0) {
                    cam.commands.add("MO_O Login");
                    byte[] reply = new byte[27];
                    System.arraycopy("STANDIN000001".getBytes(StandardCharsets.US_ASCII), 0, reply, 2, 13);
                    out.write(frame("MO_O", 1, reply));
                } else if (kind.equals("MO_O") && op == 2) {
                    String user = new String(text, 0, 13, StandardCharsets.UTF_8).replace("\0", "");
                    String pass = new String(text, 13, 13, StandardCharsets.UTF_8).replace("\0", "");
                    verified = user.equals(cam.user) && pass.equals(cam.pass);
                    cam.commands.add("MO_O Verify " + (verified ? "ok" : "refused"));
                    out.write(frame("MO_O", 3, new byte[] {(byte) (verified ? 0 : 1), 0, 0}));
                } else if (kind.equals("MO_O") && (op == 8 || op == 0x0B)) {
                    String stream = op == 8 ? "audio" : "talk";
                    int id = verified ? nextId.getAndIncrement() : 0;
                    if (verified) streams.put(id, stream);
                    started[op] = id;
                    cam.commands.add("MO_O " + (op == 8 ? "Audio_Start" : "Talk_Start") + " " + id);
                    ByteBuffer r = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
                    r.putShort((short) (verified ? 0 : 1)).putInt(id);
                    out.write(frame("MO_O", op + 1, r.array()));
                } else if (kind.equals("MO_O") && (op == 0x0A || op == 0x0D)) {
                    streams.remove(started[op == 0x0A ? 8 : 0x0B]);
                    cam.commands.add("MO_O " + (op == 0x0A ? "Audio_End" : "Talk_End"));
                } else if (kind.equals("MO_O") && op == 0xFF) {
                    cam.commands.add("MO_O Keep_Alive");
                } else {
                    cam.commands.add(kind + " unknown " + op);
                }
                out.flush();
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    /** The tone as IMA ADPCM, 320 samples (160 bytes) each 40 ms, until audio end or the client goes. */
    private void sendAudio(OutputStream out, int id) throws IOException {
        int[] state = new int[2];
        long n = 0;
        for (int index = 0; streams.containsKey(id); index++) {
            ByteBuffer text = ByteBuffer.allocate(177).order(ByteOrder.LITTLE_ENDIAN);
            text.putInt(index * 40).putInt(index).putInt((int) (System.currentTimeMillis() / 1000)).put((byte) 0).putInt(160);
            for (int i = 0; i < 160; i++) {
                int hi = encode(state, AudioTalkPtz.tone(n++));
                text.put((byte) ((hi << 4) | encode(state, AudioTalkPtz.tone(n++))));
            }
            out.write(frame("MO_V", 1, text.array()));
            out.flush();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static byte[] frame(String kind, int op, byte[] text) {
        ByteBuffer b = ByteBuffer.allocate(23 + text.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(kind.getBytes(StandardCharsets.US_ASCII)).putShort((short) op).put((byte) 0).putLong(0)
                .putInt(text.length).putInt(text.length).put(text);
        return b.array();
    }

    /** IMA ADPCM code of one sample; the state moves as the decoder's will. */
    private static int encode(int[] state, short sample) {
        int step = STEP[state[1]];
        int diff = sample - state[0];
        int code = diff < 0 ? 8 : 0;
        diff = Math.abs(diff);
        for (int bit = 4; bit > 0; bit >>= 1, step >>= 1) {
            if (diff >= step) {
                code |= bit;
                diff -= step;
            }
        }
        step(state, code);
        return code;
    }

    /** Applies one IMA ADPCM code to the state and returns the sample it gives. */
    private static int step(int[] state, int code) {
        int step = STEP[state[1]];
        int diff = step >> 3;
        if ((code & 4) != 0) diff += step;
        if ((code & 2) != 0) diff += step >> 1;
        if ((code & 1) != 0) diff += step >> 2;
        state[0] = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, (code & 8) != 0 ? state[0] - diff : state[0] + diff));
        state[1] = Math.max(0, Math.min(88, state[1] + INDEX[code]));
        return state[0];
    }
}
