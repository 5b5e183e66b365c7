/*
 * Sends microphone audio to the camera as HTTP POSTs to /dev/speaker.cgi with Basic
 * authentication, one request per recorded block. While sendTalk is 1, each 1024-byte block is
 * placed after the fixed 40-byte header in data_talk (1064 bytes) and posted; otherwise the thread
 * polls every 10 ms. Any exception ends run, with a something_wrong message only if the thread is
 * still meant to run.
 */
package talbevan.com.Talk;

import android.content.Context;
import android.os.Handler;

import talbevan.com.util.HandlerUtil;
import talbevan.com.util.NetworkUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import libs.ipcam.cameraapp.R;

public class TalkClientACAS extends TalkClient {
	public TalkClientACAS(String url, int port, String username, String password, Handler handler, Context context) {
		super(url, port, username, password, handler, context);
		talk_len = 1064;
		buffer_len = 1024;
		buffer = new byte[buffer_len];
		data_talk = new byte[talk_len];
		// java.net.URL needs a protocol, so url must already carry its scheme or opening the
		// connection throws.
		post_command = url + ":" + port + "/dev/speaker.cgi";
	}

	private String post_command;

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
	}

	// fixed header placed in front of each recorded audio block
	static final byte[] AUDIO_RECORD_HEADER = new byte[] {
			0x00,0x00,0x01,(byte) 0xF6,0x28,0x00,0x00,0x00,0x00,0x04,0x00,0x00,0x1F,0x00,0x00,0x00,
			0x58,0x00,0x4B,0x4D,0x78,0x63,0x01,0x00,0x00,0x00,0x00,0x00,
			0x10,0x00,0x01,0x00,0x40,0x1F,0x10,0x00,0x00,0x00,0x00,0x00
	};
	
	@Override
	public void run() {
		while (isThreadRun) {
			if (sendTalk == 1) {
				try {
					bytesRead = mAudioRecord.read(buffer, 0, buffer_len);
					if (bytesRead > 0) {
						System.arraycopy(AUDIO_RECORD_HEADER, 0, data_talk, 0, AUDIO_RECORD_HEADER.length);
						// The block fills bytes 40 to 1063, so 40 + 1024 exactly fills talk_len.
						System.arraycopy(buffer, 0, data_talk, AUDIO_RECORD_HEADER.length, buffer_len);
						HttpURLConnection connection = (HttpURLConnection) new URL(post_command).openConnection();
						connection.setDoOutput(true);
						connection.setRequestProperty("Authorization", NetworkUtils.basic(username, password));
						connection.getOutputStream().write(data_talk);
						// Reading the response code completes the request before the connection is
						// dropped.
						connection.getResponseCode();
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (isThreadRun) {
						HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.something_wrong), 9);
					}
					return;
				}
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
		}
	}
}
