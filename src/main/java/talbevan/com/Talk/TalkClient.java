/*
 * Base for talking to a camera. start() opens the microphone and launches run() on a new thread;
 * stop() clears the run flags and releases the recorder. Subclasses supply run(), and the fields
 * hold the address, credentials, handler and buffers it works with.
 */
package talbevan.com.Talk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

/**
 * Records the microphone (8000 Hz, mono, 16-bit) and sends it to the camera in run(). Failures go
 * to the handler as message 9.
 */
public abstract class TalkClient implements Runnable {
	protected String url;
	protected int port;
	protected String username;
	protected String password;
	protected Handler handler;
	protected Context context;
	/**
	 * These are volatile because start() and stop() set them on the caller's thread while run()
	 * reads them on its own thread.
	 */
	protected volatile boolean isThreadRun = false;
	protected volatile int sendTalk = 0;
	protected long time_connect = 0;
	protected int bytesRead;
	// 640 bytes (320 samples) unless a subclass sets its own sizes
	protected int buffer_len = 640;
	protected byte[] buffer = new byte[buffer_len];
	protected int talk_len;
	protected byte[] data_talk;
	protected AudioRecord mAudioRecord;

	public TalkClient(String url, int port, String username, String password, Handler handler, Context context) {
		this.url = url;
		this.port = port;
		this.username = username;
		this.password = password;
		this.handler = handler;
		this.context = context;
	}

	public void start() {
		// The recorder buffer is the larger of the platform minimum and two chunks, so with the
		// 640-byte chunk it is at least 1280 bytes.
		int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, buffer_len * 2));
		// The recorder and the flags are set before the thread starts, so run() sees them from its
		// first step.
		mAudioRecord.startRecording();
		isThreadRun = true;
		sendTalk = 1;
		new Thread(this).start();
	}

	public void stop() {
		isThreadRun = false;
		sendTalk = 0;
		// The recorder is null when stop() comes before start().
		if (mAudioRecord != null) {
			mAudioRecord.stop();
			mAudioRecord.release();
		}
	}
}
