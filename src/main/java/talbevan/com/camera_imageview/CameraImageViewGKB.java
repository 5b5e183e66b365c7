/*
 * Polls still JPEG images over HTTP for one camera type. Before each download, create_image sends
 * a request to the snapshot URL with "jpg" replaced by "cgi", then the image is read with
 * read_http_client and decoded into Utils.memoryCache under KEY_BITMAP. The class declares its own
 * instream and sample_size_bitmap, hiding the parent's, so it overrides check_null_inputstream and
 * readJpegBitmap to use them. List mode polls slowly; full view polls without pause and, after
 * repeated failures, calls the overridden stop_may_reconnect.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.NetworkUtils;
import talbevan.com.util.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class CameraImageViewGKB extends CameraImageViewMjpeg  {
	/**
	 * Hides the inherited field of the same name; only code in this class reads or writes this
	 * one.
	 */
	private MjpegInputStream instream = null;
	private int sample_size_bitmap = -1;
	public CameraImageViewGKB(Context context, CameraInfo mCameraInfo, Handler threadHandler, int position, int count_reconnect, int mode_view) {
		super(context, mCameraInfo, threadHandler, position, count_reconnect, mode_view);
	}
	
	@Override
	public boolean check_null_inputstream() {
		// Reports this class's stream, not the hidden parent field.
		return (instream == null);
	}
	
	@Override
	public  void play(){
		set_url();
		// No FLAG_MOTION check: full view here always uses snapshot polling.
		if(mode_view == TYPE_MODE_IN_LIST) thread_view = new Thread(new LocalThread_ListCamera_GKB());
		else {
			tried_jpeg = true;
			thread_view = new Thread(new LocalThread_Jpeg_GKB());
		}
		thread_view.setDaemon(true);
		thread_view.start();
	}
	
	@Override
	protected boolean readJpegBitmap() throws IOException {
		// Decodes one JPEG from this class's stream and stores it under KEY_BITMAP; putBitmap's
		// result is the success flag the loops test.
		return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegStream(1));
	}
	// asks the camera to produce a fresh snapshot before it is fetched
	private void create_image(){
		try {
			// Example: a URL ending in snapshot.jpg becomes snapshot.cgi; replace() changes every
			// "jpg" in the URL. A failed request is only printed, so the download is still tried.
			NetworkUtils.send_gethttpclient(URL_JPEG.replace("jpg", "cgi"), mCameraInfoView.USER, mCameraInfoView.PASS);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	class LocalThread_ListCamera_GKB implements Runnable {
		private boolean first_load = true;
		@Override public void run() {
			while(running){
				Utils.Log("LocalThread_ListCamera_GKB", "LocalThread_ListCamera_GKB");
				// The trigger is sent before the staggered wait, even on rounds skipped while
				// paused.
				create_image();
				try { Thread.sleep(200*position + 500);} catch (InterruptedException e) {e.printStackTrace();}
				if(pause) continue;
				if(first_load){
					if ((Utils.memoryCache.getBitmap("LIST_"+mCameraInfoView.ID) == null) && (Utils.memoryCache.getBitmap("FULL_"+mCameraInfoView.ID) != null)){
						setImage(Utils.memoryCache.getBitmap("FULL_"+mCameraInfoView.ID));
					}
					first_load = false;
				}
				
				instream = MjpegInputStream.read_http_client(URL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS,null);
				if(instream != null){
					if(sample_size_bitmap != -1)
						instream.set_sample_size(sample_size_bitmap);
					try {
						if(readJpegBitmap() && running){
							sample_size_bitmap = instream.get_sample_size();
							setImage();
						}
					} catch (IOException e1) { 
						e1.printStackTrace();
					}
					// this class's own stream: stop_update closes only the inherited one
					try { instream.close(); } catch (IOException e1) { e1.printStackTrace(); }
					try { Thread.sleep(3000);} catch (Exception e) { }
				} else {
					if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null)
						post(new Runnable(){
							public void run(){
								setImageResource(R.drawable.camera_not_available);
							}
						});
				}
			}
			if (instream != null){
				try {
					instream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	class LocalThread_Jpeg_GKB implements Runnable {
		private boolean first_image = true;
		private int nums_try = 0;
		private boolean do_reconnect = false;
		@Override
		public void run() {
			while (running) {
				create_image();
				instream = MjpegInputStream.read_http_client(URL_JPEG,
						mCameraInfoView.USER, mCameraInfoView.PASS, null);
				if (instream != null) {
					if (sample_size_bitmap != -1)
						instream.set_sample_size(sample_size_bitmap);
					if(!running) break;
					try {
						// A good frame resets the failure count.
						if (readJpegBitmap()) {
							nums_try = 0;
							// On the first frame the sample size (1 if the stream is gone) and
							// bitmap size are taken before the frame is shown and again after it;
							// then record and save are enabled.
							if (first_image) {
								count_reconnect = 0;
								if (instream != null)
									sample_size_bitmap = instream
											.get_sample_size();
								else
									sample_size_bitmap = 1;
								width = Utils.memoryCache
										.getBitmap(KEY_BITMAP).getWidth();
								height = Utils.memoryCache
										.getBitmap(KEY_BITMAP).getHeight();
							}
							count_frame++;
							setImage();
							if (first_image) {
								time_start = System.currentTimeMillis();
								first_image = false;
								count_reconnect = 0;
								if (instream != null)
									sample_size_bitmap = instream
											.get_sample_size();
								else
									sample_size_bitmap = 1;
								width = Utils.memoryCache
										.getBitmap(KEY_BITMAP).getWidth();
								height = Utils.memoryCache
										.getBitmap(KEY_BITMAP).getHeight();
								sendMessage_RecordAble(true);
								sendMessage_SaveAble(true);
							}
							if (is_record && running) {
								write_frame();
							}
						} else {
							Utils.Log(TAG, "nums_try " + nums_try);
							// nums_try values 0, 1 and 2 retry; the fourth failure in a row (value
							// 3) exits with do_reconnect.
							if (nums_try++ > 2) {
								do_reconnect = true;
								break;
							}
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						Utils.Log(TAG, "nums_try " + nums_try);
						if (nums_try++ > 2) {
							do_reconnect = true;
							Utils.Log("2", "2");
							break;
						}
					}
				} else {
					Utils.Log(TAG, "nums_try " + nums_try);
					if (nums_try++ > 2) {
						do_reconnect = true;
						Utils.Log("3", "3");
						break;
					}
				}
				// The stream is closed every round, and the next round begins at once with a new
				// trigger, with no sleep in between.
				if (instream != null) {
					try {
						instream.close();
						Utils.Log(TAG, "close stream");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				instream = null;
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			instream = null;
			if (do_reconnect && running) {
				stop_may_reconnect();
			}
		}
	}
	@Override
	public void stop_may_reconnect(){
		running = false;
		pause = true;
		if(mode_view == 3){
			sendMessage_SaveAble(false);
			sendMessage_RecordAble(false);
		}
		sendMessage_reconnect();
	}
}
