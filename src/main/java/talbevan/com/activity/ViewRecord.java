/*
 * Plays back a recording kept as a folder of frames named 0.jpg, 1.jpg and so on, plus an fps.txt
 * file. A background thread advances the shared index start at the recorded rate and feeds it to
 * the seek bar. The seek bar listener then decodes and shows that frame, so every frame is drawn
 * in one place, whether it comes from playback or from a user's drag. The volatile flags stop and
 * pause let buttons and lifecycle callbacks steer the thread. Reaching the last frame pauses
 * playback and arms can_repeat, so the next play press restarts from frame 0.
 */
package talbevan.com.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import talbevan.com.util.CustomTheme;
import talbevan.com.util.FileTxt;
import talbevan.com.util.Utils;

import java.io.File;

import libs.ipcam.cameraapp.R;

public class ViewRecord extends Activity {

	private TextView bt_pause_video;
	private TextView bt_double_speed;
	private SeekBar seekBar;
	private ImageView imageview;
	private File folder;
	private volatile int start=0;
	private Bitmap bitmap=null;
	private int fps=0;
	private volatile boolean stop=false;
	private volatile boolean pause=false;
	private boolean isDoubleSpeed=false;
	private int num_file=0;
	private boolean can_repeat=false;

	private void play(){
		stop=false;
		new Thread(new Runnable(){
			public void run() {
				// num_file also counts fps.txt, so the last frame is num_file-2: ten frames plus
				// fps.txt give num_file 11 and a maximum of 9.
				seekBar.setMax(num_file-2);
				while(!stop){
					if(!pause && start<num_file-1){
						try {
							// Integer delay per frame: 25 fps gives 40-5=35 ms, and at double
							// speed 50 fps gives 20-5=15 ms.
							Thread.sleep(1000/fps-5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						seekBar.setProgress(start);
						start++;
					}
				}
			}
		}).start();
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(CustomTheme.THEME[Utils.Theme_index]);
		setContentView(R.layout.view_record_new);
		Bundle bundle=getIntent().getExtras();
		String folder_name=bundle.getString("file_name");
		folder=new File(folder_name);
		bt_pause_video=findViewById(R.id.txt_stop_video);
		bt_double_speed=findViewById(R.id.txt_double_speed);
		seekBar=findViewById(R.id.progressVideo);
		num_file=folder.listFiles().length;
		imageview=findViewById(R.id.image_view_record);
		fps=FileTxt.ReadFile(folder+"/fps.txt");
		Button btn_back=findViewById(R.id.btn_left);
		btn_back.setText(getString(R.string.back));
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stop=true;
				finish();
				System.gc();
			}
		});
		play();
		bt_pause_video.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(pause){
					pause=false;
					bt_pause_video.setText(getString(R.string.pause));
				}else{
					pause=true;
					bt_pause_video.setText(getString(R.string.play));
				}
				// After the end, the press that clears pause also rewinds, so playback starts
				// again at frame 0.
				if(can_repeat)
					start=0;
			}
		});
		bt_double_speed.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!isDoubleSpeed){
					// Doubling is exact, so halving on the next press restores the recorded rate.
					fps=fps*2;
					isDoubleSpeed=true;
					bt_double_speed.setText("1X");
				}else{
					fps=fps/2;
					isDoubleSpeed=false;
					bt_double_speed.setText("2X");
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The play thread has already stepped start past this frame; only a user's seek
				// moves it.
				if(fromUser)
					start=progress;
				// Any frame change disarms the rewind; only reaching the maximum below arms it
				// again.
				can_repeat=false;
				if(bitmap!=null){
					// The previous frame is recycled before the next is decoded, so at most one
					// frame bitmap is held.
					bitmap.recycle();
					bitmap=null;
				}
				bitmap=BitmapFactory.decodeFile(folder.getAbsolutePath()+"/"+progress+".jpg");
				imageview.setImageBitmap(bitmap);
				if(progress==seekBar.getMax()){
					pause=true;
					bt_pause_video.setText(getString(R.string.play));
					can_repeat=true;
				}
			}
		});
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			stop=true;
			this.finish();
			System.gc();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onPause() {
		this.pause=true;
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Returning to the activity always resumes playback, even if it was paused by the button.
		this.pause=false;
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		stop=true;
		super.onDestroy();
	}

}
