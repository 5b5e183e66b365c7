package talbevan.com.DVRMobilePort;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * OWSP packages of the DVR, little-endian. A package is a 4-byte length of its body, then the
 * body: TLVs, each a 2-byte type, a 4-byte length and that many value bytes.
 * The login request is TLV 41: user, password, device id and client name, 32 zero-padded bytes
 * each, then the channel byte. The DVR answers with TLV 42 holding a 2-byte result (0 is
 * accepted); H.264 NAL units (without start code) come in TLVs 100 (key frames) and 102.
 */
public class OwspPackage {

    private static final short TLV_LOGIN_REQUEST = 41;
    private static final int FIELD_LENGTH = 32;

    public static class TLVHeader {
        public short tlv_type;
        public int tlv_len;
    }

    /**
     * The value holds the bytes that the package has for it: fewer than tlv_len when the length
     * runs past the end of the package.
     */
    public static class TLV {
        public TLVHeader header = new TLVHeader();
        public byte[] value;
    }

    public byte[] composeLoginPackage(String user, String pass, byte channel, String deviceId,
                                      String client) {
        ByteBuffer value = ByteBuffer.allocate(FIELD_LENGTH * 4 + 1);
        for (String field : new String[] {user, pass, deviceId, client}) {
            byte[] bytes = field.getBytes();
            value.put(bytes, 0, Math.min(bytes.length, FIELD_LENGTH));
            value.position(value.position() + FIELD_LENGTH - Math.min(bytes.length, FIELD_LENGTH));
        }
        value.put(channel);
        return composePackage(TLV_LOGIN_REQUEST, value.array());
    }

    /** One package holding one TLV. */
    private static byte[] composePackage(short type, byte[] value) {
        ByteBuffer buffer = ByteBuffer.allocate(4 + 6 + value.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(6 + value.length);
        buffer.putShort(type);
        buffer.putInt(value.length);
        buffer.put(value);
        return buffer.array();
    }

    /** The TLVs of the next package, or null when the stream ends before one. */
    public List<TLV> parseOwspPackage(InputStream inputStream) throws IOException, SocketException {
        DataInputStream in = new DataInputStream(inputStream);
        byte[] body;
        try {
            byte[] head = new byte[4];
            int first = in.read();
            if (first < 0) {
                return null;
            }
            head[0] = (byte) first;
            in.readFully(head, 1, 3);
            body = new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt()];
            in.readFully(body);
        } catch (java.net.SocketException e) {
            throw new SocketException(e);
        } catch (EOFException e) {
            throw new IOException("OWSP package cut short", e);
        }

        List<TLV> list = new ArrayList<TLV>();
        ByteBuffer buffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() >= 6) {
            TLV tlv = new TLV();
            tlv.header.tlv_type = buffer.getShort();
            tlv.header.tlv_len = buffer.getInt();
            tlv.value = new byte[Math.max(0, Math.min(tlv.header.tlv_len, buffer.remaining()))];
            buffer.get(tlv.value);
            list.add(tlv);
        }
        return list;
    }
}
