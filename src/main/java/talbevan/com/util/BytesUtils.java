/*
 * The lowest-index byte is least significant throughout, and & 0xFF stops sign extension; e.g.
 * bytes {0x34, 0x12} give 0x1234.
 */
package talbevan.com.util;

/**
 * Little-endian conversions, as the Foscam frames carry their numbers.
 */
public class BytesUtils {
	public static short bytesToShort(byte[] b) {
		return (short) ((b[0] & 0xFF) | ((b[1] & 0xFF) << 8));
	}

	public static int byteArrayToLittleInt(byte[] b) {
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24);
	}

	public static byte[] intToByteArrayLittle(int value) {
		// Each cast keeps the low 8 bits of the shifted value.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}
}
