/*
 * Speaks a binary command protocol over one TCP connection from TCPSocketClient. Each request is a
 * CommandInfor header serialized by prepare_data, plus an optional body, and is sent by send. The
 * reply stream is parsed by read_resp_inputstream and the field reads that follow it. Login runs
 * the login exchange and then the id/password verify exchange on the same connection.
 * Talk_Start_Resp or Audio_Start_Resp then wait for their start reply and hand back a 4-byte
 * connection ID. A second instance on another connection passes that ID to LoginReq_MO_V, which
 * also sets time_start, and then sends audio frames with Talk_Data, whose timing lives in fields
 * kept between calls.
 */
package talbevan.com.Talk.FoscamSD;

import android.util.Log;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.DVRMobilePort.TCPSocketClient;
import talbevan.com.util.BytesUtils;
import talbevan.com.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FoscamTCPClient {
	/**
	 * Filled by Audio_Start_Resp and Talk_Start_Resp, which both return this same array, so a
	 * later start call overwrites what an earlier caller holds.
	 */
	public byte[] Data_Connection_ID = new byte[4];
	public TCPSocketClient tcpSocketClient = new TCPSocketClient();

	/**
	 * Talk_Data state in milliseconds: time_start is set by LoginReq_MO_V, while timestamp_long
	 * and gathertime_long carry the previous frame's values into the next call.
	 */
	long time_start = 0, timestamp_long = 0, gathertime_long = 0;
	/**
	 * Logs every header field of a reply frame; called for each frame the start-reply loops read.
	 */
	private void print_CMI(CommandInfor cmInformation) {
		Utils.Log("header", Arrays.toString(cmInformation.header));
		Utils.Log("operation", Arrays.toString(cmInformation.operation));
		Utils.Log("reserve1", Arrays.toString(cmInformation.reserve1));
		Utils.Log("reserve2", Arrays.toString(cmInformation.reserve2));
		Utils.Log("text_lenght", Arrays.toString(cmInformation.text_lenght));
		Utils.Log("reserve3", Arrays.toString(cmInformation.reserve3));
	}
	
	/**
	 * Connects at once; a failed connect throws out of the constructor, so no instance exists to
	 * close.
	 */
	public FoscamTCPClient(String ip_addrress, int port) throws IOException, SocketException {
		tcpSocketClient.connect(ip_addrress, port);	
	}
	
	/**
	 * Returns true only when both result codes are 0. A -1 from either step means the request
	 * could not be sent, and an IOException while reading also gives false. The login reply must
	 * be fully read before verify is sent, because both share one reply stream.
	 */
	public boolean Login(String id, String password) {
		try {
			short login_resp_result = Login_Resp();
			Log.i("Login_Resp", "" + login_resp_result);
			if (login_resp_result != 0 ) {
				return false;
			}
			short verify_resp_result = Verify_Resp(id, password);
			Log.i("Verify_Resp_result", "" + verify_resp_result);
			if (verify_resp_result != 0 ) {
				return false;
			}		
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the six header arrays in wire order; callers append any body to the returned stream
	 * before turning it into bytes.
	 */
	private ByteArrayOutputStream prepare_data(CommandInfor cmInformation) throws IOException {
		ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
		outputstream.write(cmInformation.header);
		outputstream.write(cmInformation.operation);
		outputstream.write(cmInformation.reserve1);
		outputstream.write(cmInformation.reserve2);
		outputstream.write(cmInformation.text_lenght);
		outputstream.write(cmInformation.reserve3);		
		return outputstream;
	}
	
	/**
	 * Sends the whole array and returns the socket's receive stream. A SocketException on either
	 * step is printed and becomes null, which callers treat as a lost connection.
	 */
	private InputStream send(byte[] data) {
		try {
			tcpSocketClient.send(data, data.length);
			return tcpSocketClient.receive();			
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each field is filled by one read() call. A closed connection throws EOFException, so the
	 * reply loops end instead of reading zero frames for ever.
	 */
	private CommandInfor read_resp_inputstream(InputStream is) throws IOException {
		CommandInfor cmInformation_Resp = new CommandInfor();
		if (is.read(cmInformation_Resp.header) < 0) throw new EOFException();
		is.read(cmInformation_Resp.operation);
		is.read(cmInformation_Resp.reserve1);
		is.read(cmInformation_Resp.reserve2);
		is.read(cmInformation_Resp.text_lenght);
		is.read(cmInformation_Resp.reserve3);
		return cmInformation_Resp;
	}
	
	public InputStream Login_Req() throws IOException {
		// Login request: operation 0 on MO_O with an empty body.
		CommandInfor cmInformation = new CommandInfor((short) 0x0, CommandInfor.MO_O, 0);
		ByteArrayOutputStream outputstream = prepare_data(cmInformation);		
		return send(outputstream.toByteArray());
	}

	public short Login_Resp() throws IOException {
		InputStream inputStream = Login_Req();
		if (inputStream == null) return -1; //Couldnot connect to Host
		
		// The reply text is read as result (2), camera id (13), two 4-byte reserves and firmware
		// (4), 27 bytes in all, so the stream ends at the next frame; only the result is returned.
		CommandInfor cmInformation_Resp = read_resp_inputstream(inputStream);
		cmInformation_Resp.result_in_textfield = new byte[2];
		cmInformation_Resp.idcamera_in_textfield = new byte[13];
		cmInformation_Resp.reserve1_in_textfield = new byte[4];
		cmInformation_Resp.reserve2_in_textfield = new byte[4];
		cmInformation_Resp.system_firmware_in_textfield = new byte[4];
		inputStream.read(cmInformation_Resp.result_in_textfield);
		inputStream.read(cmInformation_Resp.idcamera_in_textfield);
		inputStream.read(cmInformation_Resp.reserve1_in_textfield);
		inputStream.read(cmInformation_Resp.reserve2_in_textfield);
		inputStream.read(cmInformation_Resp.system_firmware_in_textfield);
		return BytesUtils.bytesToShort(cmInformation_Resp.result_in_textfield);
	}

	public InputStream Verify_Req(String id, String password) throws IOException {
		// Body is 26 bytes: id at offset 0 and password at offset 13, zero-padded and encoded with
		// the platform default charset. A password longer than 13 bytes makes System.arraycopy
		// throw.
		final int TEXT_LENGHT = 26;
		byte[] id_byte = id.getBytes();
		byte[] password_byte = password.getBytes();
		byte[] textfield = new byte[TEXT_LENGHT];
		System.arraycopy(id_byte, 0, textfield, 0, id_byte.length);
		System.arraycopy(password_byte, 0, textfield, 13, password_byte.length);
		CommandInfor cmInformation = new CommandInfor((short) 0x02, CommandInfor.MO_O, TEXT_LENGHT);
		ByteArrayOutputStream outputstream = prepare_data(cmInformation);
		outputstream.write(textfield);				
		return send(outputstream.toByteArray());
	}

	public short Verify_Resp(String id, String password) throws IOException {
		InputStream inputStream = Verify_Req(id, password);
		if (inputStream == null) return -1; //Couldnot connect to Host
		// Reads the 2-byte result and one reserve byte; -1 means the request could not be sent.
		CommandInfor cmInformation_Resp = read_resp_inputstream(inputStream);
		cmInformation_Resp.result_in_textfield = new byte[2];
		cmInformation_Resp.reserve1_in_textfield = new byte[1];
		inputStream.read(cmInformation_Resp.result_in_textfield);
		inputStream.read(cmInformation_Resp.reserve1_in_textfield);
		return BytesUtils.bytesToShort(cmInformation_Resp.result_in_textfield);
	}

	public InputStream Keep_Alive() throws IOException {
		// Operation 0xFF with no body; TalkClientFoscam sends it on the command connection during
		// talk.
		CommandInfor cmInformation = new CommandInfor((short) 0xFF, CommandInfor.MO_O, 0);
		ByteArrayOutputStream outputstream = prepare_data(cmInformation);
		return send(outputstream.toByteArray());
	}

	public InputStream Audio_Start_Req() throws IOException {
		// Operation 0x08 with a one-byte body holding the value 2.
		CommandInfor cmInformation = new CommandInfor((short) 0x08, CommandInfor.MO_O, 1);
		ByteArrayOutputStream outputstream = prepare_data(cmInformation);
		outputstream.write(2); // requested audio format
		return send(outputstream.toByteArray());
	}
	
	/**
	 * Discards reply frames until operation 0x09 arrives. It then reads the 2-byte result and the
	 * 4-byte connection ID into the shared Data_Connection_ID array; a refused start gives null.
	 */
	public byte[] Audio_Start_Resp() throws IOException {
		InputStream inputStream = Audio_Start_Req();
		if (inputStream == null) return null; //Couldnot start audio
		while (true) {
			CommandInfor cmInformation_Resp = read_resp_inputstream(inputStream);
			print_CMI(cmInformation_Resp);
			int operation = BytesUtils.bytesToShort(cmInformation_Resp.operation);
		    if (operation == 0x09) {  //Audio Start Response
				cmInformation_Resp.result_in_textfield = new byte[2];
				inputStream.read(cmInformation_Resp.result_in_textfield);
				inputStream.read(Data_Connection_ID); 				
				// a non-zero result is a refused start
				if (BytesUtils.bytesToShort(cmInformation_Resp.result_in_textfield) != 0) return null;
				return Data_Connection_ID;
			} else {
				// Other frames are skipped by their little-endian text length; for example, a text
				// length of 27 skips 27 bytes, so the next header read starts on a frame boundary.
				int n_byte = BytesUtils.byteArrayToLittleInt(cmInformation_Resp.text_lenght);
				Utils.Log("n_byte", "" + n_byte);
				// consume any other byte
				if (n_byte != 0) {
					inputStream.skip(n_byte);
				}		
			}
		}
	}
	
	public InputStream Audio_End() throws IOException {
		// Operation 0x0A with no body.
		CommandInfor cmInformation = new CommandInfor((short) 0x0A, CommandInfor.MO_O, 0);
		ByteArrayOutputStream outputstream = prepare_data(cmInformation);
		return send(outputstream.toByteArray());
	}
	
	public InputStream Talk_Start_Req() throws IOException {
		// Operation 0x0B with a one-byte body holding the value 1.
		CommandInfor cmInformation = new CommandInfor((short) 0x0B, CommandInfor.MO_O, 1);
		ByteArrayOutputStream outputstream = prepare_data(cmInformation);
		outputstream.write(1); // requested audio format
		return send(outputstream.toByteArray());
	}
	
	/**
	 * Same scan as Audio_Start_Resp, but it waits for operation 0x0C and skips other frames by
	 * their text length. A non-zero result gives null; otherwise the shared Data_Connection_ID
	 * array is returned.
	 */
	public byte[] Talk_Start_Resp() throws IOException {
		InputStream inputStream = Talk_Start_Req();
		if (inputStream == null) return null; //Couldnot start talk
		while (true) {
			CommandInfor cmInformation_Resp = read_resp_inputstream(inputStream);
			print_CMI(cmInformation_Resp);
			int operation = BytesUtils.bytesToShort(cmInformation_Resp.operation);
		    if (operation == 0x0C) {  //Talk Start Response
				cmInformation_Resp.result_in_textfield = new byte[2];
				inputStream.read(cmInformation_Resp.result_in_textfield);
				inputStream.read(Data_Connection_ID); 				
				// a non-zero result is a refused start
				if (BytesUtils.bytesToShort(cmInformation_Resp.result_in_textfield) != 0) return null;
				return Data_Connection_ID;
			} else {
				int n_byte = BytesUtils.byteArrayToLittleInt(cmInformation_Resp.text_lenght);
				Utils.Log("n_byte", "" + n_byte);
				// consume any other byte
				if (n_byte != 0) {
					inputStream.skip(n_byte);
				}		
			}
		}
	}
	
	public InputStream Talk_End() throws IOException {
		// Operation 0x0D with no body; TalkClientFoscam sends it before closing the command
		// connection.
		CommandInfor cmInformation = new CommandInfor((short) 0x0D, CommandInfor.MO_O, 0);
		ByteArrayOutputStream outputstream = prepare_data(cmInformation);
		return send(outputstream.toByteArray());
	}
	
	/**
	 * Builds one media frame on MO_V: header, then timestamp, index and gather time as
	 * little-endian ints, one zero byte, the length 160, and the data. With 160 bytes of data the
	 * body is 4+4+4+1+4+160 = 177 bytes, matching TEXT_LENGHT.
	 */
	public void Talk_Data(int index, byte[] data) throws IOException {
		int TEXT_LENGHT = 177;
		byte[] b_timestamp;
		byte[] b_indexNo;
		byte[] b_g711_length;
		CommandInfor cmInformation = new CommandInfor((short) 0x03, CommandInfor.MO_V, TEXT_LENGHT);
		ByteArrayOutputStream outputStream = prepare_data(cmInformation);
		byte[] inData = outputStream.toByteArray();
		// Index 0 restarts timing, so each new talk session recomputes its base timestamp.
		if (index == 0)	{
			timestamp_long = 0;
		}
		// On the first frame the timestamp is the milliseconds since LoginReq_MO_V set time_start;
		// each later frame adds 40 ms. For example, a first frame 1500 ms after login gives 1500,
		// then 1540 and 1580.
		if (timestamp_long == 0) {			
			gathertime_long = System.currentTimeMillis();
			timestamp_long = gathertime_long - time_start;			
		} else {
			timestamp_long += 40;
			gathertime_long += 40;
		}				
		b_timestamp = BytesUtils.intToByteArrayLittle((int) timestamp_long);
		outputStream.write(b_timestamp);
		b_indexNo = BytesUtils.intToByteArrayLittle(index);
		outputStream.write(b_indexNo);

		// Gather time goes out as whole seconds of wall-clock time, truncated to int.
		int n_gathertime = (int) (gathertime_long / 1000);
		byte[] b_gathertime = BytesUtils.intToByteArrayLittle(n_gathertime);
		outputStream.write(b_gathertime);
		
		// ByteArrayOutputStream.write(int) writes one byte, so this adds a single zero byte.
		outputStream.write(0x00000000);

		b_g711_length = BytesUtils.intToByteArrayLittle(160);
		outputStream.write(b_g711_length);

		outputStream.write(data);
		byte[] outData = outputStream.toByteArray();
		// the text length, written into header bytes 15 and 19 after assembly
		outData[15] = (byte) TEXT_LENGHT;
		outData[19] = (byte) TEXT_LENGHT;
		
		// send turns socket failures into null; throwing here lets the talk loop stop.
		if (send(outData) == null) throw new IOException("media connection lost");
	}

	public InputStream LoginReq_MO_V(byte[] connection_id) throws IOException {
		// Media-connection login: operation 0 on MO_V, with the 4-byte ID from a start reply as
		// the body. It also starts the clock that Talk_Data timestamps count from.
		CommandInfor cmInformation = new CommandInfor((short) 0x0, CommandInfor.MO_V, 4);
		ByteArrayOutputStream outputstream = prepare_data(cmInformation);
		outputstream.write(connection_id);
		time_start = System.currentTimeMillis();		
		return send(outputstream.toByteArray());
	}
			
	/**
	 * Reads a frame header, skips 17 more bytes, then reads 160 bytes of audio; a null stream
	 * gives null.
	 */
	public byte[] Get_Audio_Data(InputStream is) throws IOException {
		if (is == null) return null;
		read_resp_inputstream(is);
		// skip the frame fields in front of the audio payload
		int s_data = 12 + 4 + 1;
		is.skip(s_data);
		byte[] bytes = new byte[160];
		is.read(bytes);
		return bytes;
	}
	
	/**
	 * Closes the socket and prints a SocketException rather than throwing it; close propagates it
	 * instead.
	 */
	public void stop() {
		try {
			tcpSocketClient.close();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	public void close() throws SocketException {
		tcpSocketClient.close();
	}
}
