/*
 * Streams microphone audio to the camera over two FoscamTCPClient connections. The command
 * connection logs in and starts talk, which yields a connection ID; a second connection registers
 * with that ID and carries the encoded frames. Any failure before streaming posts can_not_connect
 * with code 9 and ends run. While sendTalk is 1, each 640-byte block is ADPCM-encoded and sent as
 * one frame. When the loop ends, Talk_End is sent and both connections are closed.
 */
package talbevan.com.Talk.FoscamSD;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.Talk.TalkClient;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import libs.ipcam.cameraapp.R;

public class TalkClientFoscam extends TalkClient {
	private FoscamTCPClient foscamTCPClientMOO = null;
	private FoscamTCPClient foscamTCPClientMOV = null;

	public TalkClientFoscam(String url, int port, String username, String password, Handler handler, Context context) {
		super(url, port, username, password, handler, context);
		// 160 bytes go out per frame, and buffer_len of 640 holds 320 16-bit samples for each
		// encode call.
		talk_len = 160;		
		buffer_len = talk_len * 4;		
		buffer = new byte[buffer_len];		
		data_talk = new byte[talk_len];
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void run() {
		byte[] Data_Connection_ID;
		try {
			foscamTCPClientMOO = new FoscamTCPClient(url, port);
			if (!foscamTCPClientMOO.Login(username, password)) {
				foscamTCPClientMOO.stop();
				HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.can_not_connect), 9);
				return ;
			}
			// Null means the camera refused or the request could not be sent; the ID must reach
			// the second connection before any frame.
			Data_Connection_ID = foscamTCPClientMOO.Talk_Start_Resp();
			if (Data_Connection_ID == null) {
				foscamTCPClientMOO.stop();
				HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.can_not_connect), 9);
				return ;
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (foscamTCPClientMOO != null) foscamTCPClientMOO.stop();
			HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.can_not_connect), 9);
			return ;
		} catch (SocketException e) {
			e.printStackTrace();
			HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.can_not_connect), 9);
			return ;
		} catch (Exception e) {
			e.printStackTrace();
			HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.can_not_connect), 9);
			return ;
		}

		try {
			// Opens the media connection and registers the ID, which also sets the base time for
			// Talk_Data timestamps.
			foscamTCPClientMOV = new FoscamTCPClient(url, port);
			foscamTCPClientMOV.LoginReq_MO_V(Data_Connection_ID);
		} catch (IOException e) {
			e.printStackTrace();
			foscamTCPClientMOO.stop();
			HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.can_not_connect), 9);
			return ;
		} catch (SocketException e) {
			e.printStackTrace();
			foscamTCPClientMOO.stop();
			HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.can_not_connect), 9);
			return ;
		}

		try {			
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Frame index starts at 0, so the first Talk_Data resets its timestamp.
		int frame = 0;
		Adpcm adpcm = new Adpcm();
		Adpcm.AdpcmState adpcm_state = adpcm.new AdpcmState(); 
		adpcm.initState(adpcm_state);
		long start_time = System.currentTimeMillis();
		while (isThreadRun) {
			if (sendTalk == 1) {
				time_connect = System.currentTimeMillis() - start_time; 
				Log.i("time_connect", "" + time_connect/1000);
				// The check is in whole seconds, so more than 12 means at least 13 s: 12999 ms
				// gives 12 and waits, while 13000 ms gives 13 and sends. A failed keep-alive is
				// only printed.
				if ((time_connect/1000) > 12) {
					try {
						foscamTCPClientMOO.Keep_Alive();
					} catch (IOException e) {
						e.printStackTrace();
					}
					start_time = System.currentTimeMillis(); 
				}				
				try {
					bytesRead = mAudioRecord.read(buffer, 0, buffer_len);
					if (bytesRead > 0) {
						Utils.Log("bytesRead", "" + bytesRead);						
						// 640 bytes become 320 little-endian shorts, which are encoded into
						// data_talk.
						short[] samples = new short[buffer_len / (Short.SIZE / Byte.SIZE)];						
						ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
						adpcm.code(adpcm_state, samples, 0, buffer_len / (Short.SIZE / Byte.SIZE), data_talk, 0);		

						foscamTCPClientMOV.Talk_Data(frame, data_talk);
						Log.i("Talk_Data", "" + frame);
						frame++;
					}
				} catch (Exception e) {
					// Once isThreadRun is cleared, an exception ends the talk without a message. Either
					// way the connections are closed below.
					if (isThreadRun) {
						HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.something_wrong), 9);
					}
					break;
				}
			} else {
				try {
					// Idle while sendTalk is not 1, polling every 10 ms.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
		}		
		//Close connections
		if (foscamTCPClientMOO != null) {
			// Reached after the loop ends or fails. Talk_End is sent on the command connection before
			// it is closed.
			try {
				foscamTCPClientMOO.Talk_End();
				foscamTCPClientMOO.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		if (foscamTCPClientMOV != null) {
			try {
				foscamTCPClientMOV.close();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
	}
}
