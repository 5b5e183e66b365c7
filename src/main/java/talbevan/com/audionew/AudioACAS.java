/*
 * Plays a camera's audio stream. start opens an 8000 Hz mono 16-bit AudioTrack, hands it to an
 * FFmpegAudio decoder and launches a thread. That thread initialises the decoder with the codec
 * settings from AudioInfor, then reads chunks from AudioInputStream and passes each one to the
 * decoder. Failures are posted to the handler as string messages with code 8. start must run
 * before stop, which uses the track and decoder that start creates.
 */
package talbevan.com.audionew;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.nativelibs.FFmpegAudio;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.IOException;

public class AudioACAS extends AudioClient implements  Runnable{
	private AudioInputStream instream=null;
	public AudioACAS(CameraInfo m_cameraInfo, AudioInfor ai, Handler handler, Context context) {
		// A camera at host h on port 80 with audio path a gives the URL h:80/a.
		url=m_cameraInfo.URL+":"+m_cameraInfo.PORT+"/"+ai.audio_url;
		Utils.Log("AudioACAS", url);
		this.codec_id=ai.audio_codec_id;
		this.sample_rate=ai.audio_sample_rate;
		this.bit_per_coded_sample=ai.audio_bit_per_sample;
		this.channels=ai.audio_nb_channels;
		this.username=m_cameraInfo.USER;
		this.password=m_cameraInfo.PASS;
		this.handler=handler;
		this.context=context;
	}
	public void didReceiveHeaderString(byte[] field, int fieldLen, byte[] value, int valueLen) {
		Log.d("TestAudio","Header : "+new String(field)+" = "+new String(value));
	}
	@Override
	public void start() {
		int bufferSize=AudioTrack.getMinBufferSize(
				8000, 
				AudioFormat.CHANNEL_OUT_MONO, 
				AudioFormat.ENCODING_PCM_16BIT);
		
		// The track buffer is four times the platform minimum, and the rate is fixed at 8000 Hz
		// whatever sample_rate the decoder is given.
		track = new AudioTrack(AudioManager.STREAM_MUSIC,
				8000, 
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				bufferSize*2*2,
				AudioTrack.MODE_STREAM);
		track.play();
		ffmpegAudio=new FFmpegAudio(context);
		ffmpegAudio.set_track(track);
		running=true;
		new Thread(this).start();
	}
	@Override
	public void stop() {
		// Clearing running lets the reader loop end after its current read; that thread then
		// closes the stream.
		running=false;
		ffmpegAudio.finish();
		track.flush();
		track.stop();
	}
	private void get_and_pass_data(){
		Utils.Log("get_and_pass_data url", url);
		instream=AudioInputStream.read(url, username, password);
		if(instream!=null){
			byte[] data=null;
			while(this.running){
				try {
					data=instream.readdata_for_trendnet_2();
					if(data!=null)
						receivedData(data,data.length);
				} catch (IOException e) {
					e.printStackTrace();
					HandlerUtil.sendStringMessage(handler, "Stop audio", 8);
					break;
				}
			}
			if(instream!=null)
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}else{
			HandlerUtil.sendStringMessage(handler, "Can't play audio", 8);
		}
	}
	private void receivedData(byte[] data,int length){
		ffmpegAudio.decode_raw_data(data, length);
	}
	@Override
	public void run() {
		// Only a result of 1 opens the stream; any other value is reported as a failure.
		int res=ffmpegAudio.naInit(codec_id,bit_per_coded_sample,channels,sample_rate);
		if(res==1)
			get_and_pass_data();
		else{
			Log.e("Multipartclient","cant't init audio");
			HandlerUtil.sendStringMessage(handler, "Can't play audio", 8);
		}
	}
}
