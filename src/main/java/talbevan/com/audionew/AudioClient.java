package talbevan.com.audionew;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;

import talbevan.com.nativelibs.FFmpegAudio;

/**
 * Plays a camera's audio into an AudioTrack; failures go to the handler as message 8.
 */
public abstract class AudioClient {
	protected String url;
	protected int port;
	protected String username;
	protected String password;
	protected Handler handler;
	protected Context context;
	protected AudioTrack track;
	protected volatile boolean running = false;
	protected int codec_id;
	protected int sample_rate;
	protected int bit_per_coded_sample;
	protected int channels;
	protected FFmpegAudio ffmpegAudio;

	public abstract void start();

	public abstract void stop();
}
