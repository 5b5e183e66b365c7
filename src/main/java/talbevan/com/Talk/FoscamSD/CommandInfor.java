package talbevan.com.Talk.FoscamSD;

import talbevan.com.util.BytesUtils;

/**
 * The 23-byte header of a Foscam command frame, in wire order: header(4) operation(2) reserve1(1)
 * reserve2(8) text_lenght(4) reserve3(4), numbers little-endian. The text that follows is read into
 * the *_in_textfield arrays.
 */
public class CommandInfor {
	public static final byte[] MO_O = { 'M', 'O', '_', 'O' }; // command connection
	public static final byte[] MO_V = { 'M', 'O', '_', 'V' }; // media connection

	public byte[] header = new byte[4];
	public byte[] operation = new byte[2];
	public byte[] reserve1 = new byte[1];
	public byte[] reserve2 = new byte[8];
	public byte[] text_lenght = new byte[4];
	public byte[] reserve3 = new byte[4];

	public byte[] result_in_textfield;
	public byte[] idcamera_in_textfield;
	public byte[] reserve1_in_textfield;
	public byte[] reserve2_in_textfield;
	public byte[] system_firmware_in_textfield;

	public CommandInfor() {
	}

	/**
	 * The text length is written twice, at byte 15 and again at byte 19 (reserve3).
	 */
	public CommandInfor(short operation, byte[] header, int text_lenght) {
		this.header = header.clone();
		this.operation = new byte[] { (byte) operation, (byte) (operation >> 8) };
		this.text_lenght = BytesUtils.intToByteArrayLittle(text_lenght);
		this.reserve3 = BytesUtils.intToByteArrayLittle(text_lenght);
	}
}
