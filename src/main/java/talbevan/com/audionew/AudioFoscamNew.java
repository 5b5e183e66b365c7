/*
 * Plays camera audio over two connections through FoscamTCPClient. The first logs in and requests
 * audio start, and its reply is used to log in the second, which yields the input stream of audio
 * data. Each chunk read from that stream is ADPCM-decoded into 16-bit samples and written to an
 * 8000 Hz mono AudioTrack, while the first connection gets a periodic keep-alive. start opens the
 * track and launches the thread, and stop only clears running. The thread itself closes the
 * stream, ends audio on the first connection, closes both connections and releases the track.
 * Setup failures are posted to the handler as string messages with code 8.
 */
package talbevan.com.audionew;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.Talk.FoscamSD.Adpcm;
import talbevan.com.Talk.FoscamSD.FoscamTCPClient;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class AudioFoscamNew extends AudioClient implements Runnable {
	InputStream instream = null;
	private FoscamTCPClient foscamTCPClientMOO = null;
	private FoscamTCPClient foscamTCPClientMOV = null;

	public AudioFoscamNew(CameraInfo m_cameraInfo, Handler handler) {
		this.username = m_cameraInfo.USER;
		this.password = m_cameraInfo.PASS;
		this.url = m_cameraInfo.URL;
		this.port = m_cameraInfo.PORT;
		this.handler = handler;
	}

	public void start() {
		int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is the platform minimum.
		this.track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		this.track.play();
		this.running = true;
		new Thread(this).start();
	}

	public void stop() {
		// Teardown happens in run once the loop sees the flag, which can wait until a pending read
		// returns.
		this.running = false;
	}

	public void run() {
		byte[] audioStartResp;
		try {
			this.foscamTCPClientMOO = new FoscamTCPClient(this.url, this.port);
			boolean loggedIn = this.foscamTCPClientMOO.Login(this.username, this.password);
			Utils.Log("Login_result", loggedIn + "");
			if (!loggedIn) {
				this.foscamTCPClientMOO.stop();
				this.track.release();
				HandlerUtil.sendStringMessage(this.handler, "Can't connect", 8);
				Utils.Log("Login_result", "send1");
				return;
			}
			audioStartResp = this.foscamTCPClientMOO.Audio_Start_Resp();
			// A null reply is turned into an IOException so it shares the cleanup just below.
			if (audioStartResp == null) throw new IOException("audio start refused");
		} catch (IOException e) {
			e.printStackTrace();
			if (this.foscamTCPClientMOO != null) this.foscamTCPClientMOO.stop();
			this.track.release();
			HandlerUtil.sendStringMessage(this.handler, "Can't connect", 8);
			return;
		} catch (SocketException e) {
			e.printStackTrace();
			HandlerUtil.sendStringMessage(this.handler, "Can't connect", 8);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			HandlerUtil.sendStringMessage(this.handler, "Can't connect", 8);
			return;
		}
		Adpcm adpcm = new Adpcm();
		// One decoder state is reset by initState before the loop and then reused for every chunk,
		// so ADPCM decoding carries its predictor from one chunk to the next.
		Adpcm.AdpcmState state = adpcm.new AdpcmState();
		try {
			this.foscamTCPClientMOV = new FoscamTCPClient(this.url, this.port);
			this.instream = this.foscamTCPClientMOV
					.LoginReq_MO_V(audioStartResp);
		} catch (IOException e) {
			e.printStackTrace();
			this.foscamTCPClientMOO.stop();
			this.track.release();
			HandlerUtil.sendStringMessage(this.handler, "Can't connect", 8);
			return;
		} catch (SocketException e) {
			e.printStackTrace();
			this.foscamTCPClientMOO.stop();
			this.track.release();
			HandlerUtil.sendStringMessage(this.handler, "Can't connect", 8);
			return;
		}
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		long beginTime = System.currentTimeMillis();

		adpcm.initState(state);

		while (this.running) {
			long current_time = System.currentTimeMillis();
			// Whole seconds since the last keep-alive, so with the check below it fires once 13 s
			// have passed: 12999 ms gives 12 and waits, while 13000 ms gives 13.
			long time_connect = (current_time - beginTime) / 1000L;
			Log.i("time_connect", "" + time_connect);
			// Keep the control connection alive every 12 seconds
			if (time_connect > 12L) {
				try {
					this.foscamTCPClientMOO.Keep_Alive();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The timer restarts even when the keep-alive failed; that failure is only
				// printed.
				beginTime = System.currentTimeMillis();
			}
			try {
				byte[] data = this.foscamTCPClientMOV
						.Get_Audio_Data(this.instream);
				// Two output samples are allocated per input byte, and the whole array is written
				// to the track.
				short[] audiodata = new short[data.length * 2];
				Utils.Log("data_encoded", Arrays.toString(data));
				adpcm.decode(state, data, 0, 160, audiodata, 0);
				this.track.write(audiodata, 0, audiodata.length);
				Utils.Log("shorts", Arrays.toString(audiodata));
			} catch (IOException e) {
				e.printStackTrace();
				// No message is sent when the failure came after stop() had cleared running.
				if (this.running) {
					HandlerUtil.sendStringMessage(this.handler, "Stop Audio", 8);
				}
				// A read failure tears down in the same order as a normal stop.
				if (this.instream != null)
					try {
						this.instream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				if (this.foscamTCPClientMOO != null) {
					try {
						this.foscamTCPClientMOO.Audio_End();
						this.foscamTCPClientMOO.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (SocketException e1) {
						e1.printStackTrace();
					}
				}
				if (this.foscamTCPClientMOV != null) {
					try {
						this.foscamTCPClientMOV.close();
					} catch (SocketException e1) {
						e1.printStackTrace();
					}
				}
				this.track.flush();
				this.track.stop();
				this.track.release();
				return;
			}
		}

		// Reached only after stop(); the track is released here, so a new start creates a fresh
		// one.
		if (this.instream != null)
			try {
				this.instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (this.foscamTCPClientMOO != null) {
			try {
				this.foscamTCPClientMOO.Audio_End();
				this.foscamTCPClientMOO.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		if (this.foscamTCPClientMOV != null) {
			try {
				this.foscamTCPClientMOV.close();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		this.track.flush();
		this.track.stop();
		this.track.release();
	}
}
