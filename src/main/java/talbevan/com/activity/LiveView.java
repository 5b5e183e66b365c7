/*
 * Shows one camera live: create_view asks CameraFactory for a view of the camera and puts it
 * inside frame_view, and the view then reports back through handler. Those messages enable the
 * snapshot and record buttons, rebuild the view on reconnect, end a recording, or put text in the
 * status line. Recording only raises view.is_record. stop_record keeps the folder path so the
 * title bar's play button can open it in ViewRecord. Listening and talking each hold at most one
 * client, toggled by their buttons. onDestroy stops audio, talk, recording and the view.
 */
package talbevan.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.Talk.FoscamSD.TalkClientFoscam;
import talbevan.com.Talk.TalkClient;
import talbevan.com.Talk.TalkClientACAS;
import talbevan.com.Talk.TalkClientAmcrest;
import talbevan.com.audionew.AudioACAS;
import talbevan.com.audionew.AudioClient;
import talbevan.com.audionew.AudioFoscamNew;
import talbevan.com.audionew.AudioInfor;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_control.TrendnetLikeTV_IP100;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.camera_imageview.CameraImageViewFFmpeg;
import talbevan.com.util.CustomTheme;
import talbevan.com.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;

import libs.ipcam.cameraapp.R;

/**
 * Live view of one camera (Intent extra "camera_id") in full mode (3), with snapshot, recording,
 * listen, talk and PTZ buttons; each of the last three shows only where the camera has that part.
 */
public class LiveView extends Activity {

	/**
	 * Loaded once in onCreate from the row whose id is the "camera_id" extra.
	 */
	private CameraInfo camera;
	/**
	 * Replaced by create_view on every reconnect; every button handler acts on the current object.
	 */
	private CameraImageView view;
	private FrameLayout frame_view;
	private TextView txt_status;
	private Button btn_snapshot, btn_record, btn_listen, btn_talk, btn_play;
	/**
	 * Absolute path of the folder of the last recording that wrote frames; it is passed to
	 * ViewRecord as "file_name".
	 */
	private String last_record;
	/**
	 * Stays null while the RTSP view plays its own audio, so listening tracks the state on its
	 * own.
	 */
	private AudioClient audio=null;
	private TalkClient talk=null;
	/**
	 * Set by start_audio and cleared by stop_audio; the listen button toggles on it.
	 */
	private boolean listening=false;
	private TrendnetLikeTV_IP100 control;

	// 2 and 3 enable snapshot and record, 4 makes the view again, 5 ends recording; the texts of
	// control (1), audio (8), talk (9) and second address (11) are shown.
	private final Handler handler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 2:
				// arg1 is 1 to enable and 0 to disable, as CameraImageView's sendMessage_SaveAble
				// and sendMessage_RecordAble send it.
				btn_snapshot.setEnabled(msg.arg1==1);
				break;
			case 3:
				btn_record.setEnabled(msg.arg1==1);
				break;
			case 4:
				// The new view gets one more than the old view's count, so the number of
				// reconnects grows with each rebuild.
				create_view(view.count_reconnect+1);
				break;
			case 5:
				stop_record();
				break;
			case 1: case 8: case 9:
				txt_status.setText((String) msg.obj);
				break;
			case 11:
				txt_status.setText(getString(R.string.live_second_address));
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(CustomTheme.THEME[Utils.Theme_index]);
		setContentView(R.layout.live_view);
		// The intent must carry "camera_id". If no row matches, CameraInfo keeps its default field
		// values.
		camera=new CameraInfo(getIntent().getExtras().getInt("camera_id"));
		control=new TrendnetLikeTV_IP100(camera, handler);
		((TextView) findViewById(R.id.tille)).setText(camera.NAME);
		Button btn_back=findViewById(R.id.btn_left);
		btn_back.setText(getString(R.string.back));
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// the title bar's right button plays the last recording, once there is one
		btn_play=findViewById(R.id.btn_right);
		btn_play.setText(getString(R.string.play));
		btn_play.setVisibility(View.GONE);
		btn_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LiveView.this, ViewRecord.class).putExtra("file_name", last_record));
			}
		});
		frame_view=findViewById(R.id.frame_view);
		txt_status=findViewById(R.id.txt_status);
		btn_snapshot=findViewById(R.id.btn_snapshot);
		btn_record=findViewById(R.id.btn_record);
		btn_listen=findViewById(R.id.btn_listen);
		btn_talk=findViewById(R.id.btn_talk);
		// This must come after the buttons are found, because create_view disables two of them. It
		// must also come before the listen button's visibility, which tests the view's type.
		create_view(1);

		btn_snapshot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				snapshot();
			}
		});
		btn_record.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starting a recording only sets the flag and the view writes frames while it is
				// set. Stopping goes through stop_record so the folder reaches last_record.
				if(view.is_record){
					stop_record();
				}else{
					view.is_record=true;
					btn_record.setText(getString(R.string.live_stop_record));
				}
			}
		});
		// An RTSP view can play the stream's own audio, so listen is shown for it even when
		// AUDIO_ID is 0.
		btn_listen.setVisibility(camera.AUDIO_ID!=0 || view instanceof CameraImageViewFFmpeg ? View.VISIBLE : View.GONE);
		btn_listen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(listening){
					stop_audio();
				}else{
					start_audio();
				}
			}
		});
		// AUDIO_ID 1 to 3 matches the three talk clients that start_talk can make.
		btn_talk.setVisibility(camera.AUDIO_ID>=1 && camera.AUDIO_ID<=3 ? View.VISIBLE : View.GONE);
		btn_talk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(talk!=null){
					stop_talk();
				}else{
					start_talk();
				}
			}
		});
		set_ptz(R.id.btn_ptz_up, camera.PTZ_UP, R.string.live_up);
		set_ptz(R.id.btn_ptz_down, camera.PTZ_DOWN, R.string.live_down);
		set_ptz(R.id.btn_ptz_left, camera.PTZ_LEFT, R.string.live_left);
		set_ptz(R.id.btn_ptz_right, camera.PTZ_RIGHT, R.string.live_right);
	}

	/**
	 * The old view's recording is ended and the view is stopped before it is removed, so its
	 * fps.txt gets written and last_record is set. The buttons stay disabled until the new view
	 * sends messages 2 and 3. If the factory throws, nothing is added and view still refers to the
	 * old stopped object.
	 */
	private void create_view(int count_reconnect){
		if(view!=null){
			stop_record();
			view.stop();
			frame_view.removeView(view);
		}
		btn_snapshot.setEnabled(false);
		btn_record.setEnabled(false);
		try {
			// Position 0 is used because this screen shows a single camera; 3 is the full display
			// mode.
			view=CameraFactory.creat(this, camera, handler, 0, count_reconnect, 3);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (SocketException e) {
			e.printStackTrace();
			return;
		}
		frame_view.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	private void snapshot(){
		// The frame comes from the memory cache under the view's key. Before the first frame it is
		// null and the tap does nothing.
		Bitmap bmp=Utils.memoryCache.getBitmap(view.KEY_BITMAP);
		if(bmp==null)
			return;
		try {
			FileOutputStream out=new FileOutputStream(view.file_image);
			// Each snapshot overwrites the same snap_<ID>.jpg file at JPEG quality 90.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			txt_status.setText(view.file_image.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			txt_status.setText(getString(R.string.something_wrong));
		}
	}

	/**
	 * view.stop_record writes fps.txt and resets the frame count. The play button appears only
	 * once the view has a record folder. The button text is reset even when nothing was recording.
	 */
	private void stop_record(){
		if(view.is_record){
			view.stop_record();
			if(view.record_folder!=null){
				last_record=view.record_folder.getAbsolutePath();
				btn_play.setVisibility(View.VISIBLE);
			}
		}
		btn_record.setText(getString(R.string.live_record));
	}

	/**
	 * The audio source depends on the view. The RTSP view plays its own audio. AUDIO_ID 1 gets the
	 * Foscam client. Any other id gets the ACAS client with AUDIO_URL and AudioInfor's defaults of
	 * mu-law, 8000 Hz, mono.
	 */
	private void start_audio(){
		// AUDIO_ID 999 is set by the RTSP view itself: that view plays the stream's own audio.
		if(view instanceof CameraImageViewFFmpeg){
			((CameraImageViewFFmpeg) view).start_audio();
		}else if(camera.AUDIO_ID==1){
			audio=new AudioFoscamNew(camera, handler);
		}else{
			AudioInfor audioInfor=new AudioInfor();
			audioInfor.audio_url=camera.AUDIO_URL;
			audio=new AudioACAS(camera, audioInfor, handler, this);
		}
		if(audio!=null)
			audio.start();
		// This is set even on the RTSP path, where audio stays null, so stop_audio can later stop
		// the view's own audio.
		listening=true;
		btn_listen.setText(getString(R.string.live_stop_listen));
	}

	private void stop_audio(){
		if(!listening)
			return;
		// An audio client takes precedence; only without one is the RTSP view's own audio stopped.
		if(audio!=null){
			audio.stop();
			audio=null;
		}else if(view instanceof CameraImageViewFFmpeg){
			((CameraImageViewFFmpeg) view).stop_audio();
		}
		listening=false;
		btn_listen.setText(getString(R.string.live_listen));
	}

	private void start_talk(){
		// AUDIO_ID 1 gets Foscam, 2 gets ACAS, and any other value gets Amcrest, though the button
		// is shown only for 1 to 3.
		if(camera.AUDIO_ID==1){
			talk=new TalkClientFoscam(camera.URL, camera.PORT, camera.USER, camera.PASS, handler, this);
		}else if(camera.AUDIO_ID==2){
			talk=new TalkClientACAS(camera.URL, camera.PORT, camera.USER, camera.PASS, handler, this);
		}else{
			talk=new TalkClientAmcrest(camera.URL, camera.PORT, camera.USER, camera.PASS, handler, this);
		}
		talk.start();
		btn_talk.setText(getString(R.string.live_stop_talk));
	}

	private void stop_talk(){
		if(talk==null)
			return;
		talk.stop();
		talk=null;
		btn_talk.setText(getString(R.string.live_talk));
	}

	/**
	 * An empty control_url hides the button, and control_url must not be null here. The label's
	 * string is sent to control with the command.
	 */
	private void set_ptz(int id, final String control_url, final int label){
		Button button=findViewById(id);
		button.setVisibility(control_url.equals("") ? View.GONE : View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				control.do_control(control_url, getString(label));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as the title bar's back button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Audio and talk are stopped first. The recording is ended before view.stop so the fps
		// file is written.
		stop_audio();
		stop_talk();
		if(view!=null){
			stop_record();
			view.stop();
		}
		super.onDestroy();
	}
}
