/*
 * While the thread runs and sendTalk is 1, reads a block from the recorder and unpacks it into
 * little-endian 16-bit samples; otherwise it polls every 10 ms. An exception ends run, posting
 * something_wrong with code 9 only if the thread is still meant to run.
 */
package talbevan.com.Talk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import talbevan.com.Talk.FoscamSD.FoscamTCPClient;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import libs.ipcam.cameraapp.R;

public class TalkClientAmcrest extends TalkClient {
	public TalkClientAmcrest(String url, int port, String username, String password, Handler handler, Context context) {
		super(url, port, username, password, handler, context);
	}

	private FoscamTCPClient foscamTCPClientMOO = null;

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
		while (isThreadRun) {
			if (sendTalk == 1) {
				Log.i("time_connect", "" + time_connect/1000);
				// time_connect is compared in whole seconds, so a keep-alive goes out only at 13 s
				// or more.
				if ((time_connect/1000) > 12) {
					try {
						foscamTCPClientMOO.Keep_Alive();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}				
				try {
					bytesRead = mAudioRecord.read(buffer, 0, buffer_len);
					if (bytesRead > 0) {
						Utils.Log("bytesRead", "" + bytesRead);
						// The sample count is half of buffer_len, as each sample takes two bytes.
						short[] samples = new short[buffer_len / (Short.SIZE / Byte.SIZE)];						
						ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
					}
				} catch (Exception e) {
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
