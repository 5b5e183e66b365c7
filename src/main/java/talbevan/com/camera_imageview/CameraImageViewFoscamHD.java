/*
 * Shows a live picture from one camera type by starting one of three background loops in play(): a
 * slow polling loop for the camera list, a loop that fetches single JPEG snapshots one after
 * another, or a loop that reads a continuous MJPEG stream. Each loop decodes frames through the
 * inherited read methods into Utils.memoryCache under KEY_BITMAP and shows them with setImage. The
 * loops share the inherited running, pause, instream and sample_size_bitmap fields. Clearing
 * running ends any loop, and a full-view loop that fails while still running calls
 * stop_may_reconnect.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.FoscamHdUtils;
import talbevan.com.util.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class CameraImageViewFoscamHD extends CameraImageViewMjpeg {
	
	public CameraImageViewFoscamHD(Context context, CameraInfo mCameraInfo,
			Handler threadHandler, int position, int count_reconnect,
			int mode_view) {
		super(context, mCameraInfo, threadHandler, position, count_reconnect,
				mode_view);
		TAG = "CameraImageViewFoscamHD";
	}
	@ Override
	public void play() {
		set_url();
		// List mode always uses the polling loop, whatever FLAG_MOTION holds; in full view
		// FLAG_MOTION 2 or 3 selects the MJPEG stream and any other value selects snapshot polling
		// and sets tried_jpeg.
		if(mode_view == TYPE_MODE_IN_LIST) thread_view = new Thread(new LocalThread_ListCamera_Foscam_HD());
		else{
			if((mCameraInfoView.FLAG_MOTION != 2) && (mCameraInfoView.FLAG_MOTION != 3)){
				tried_jpeg = true;
				thread_view = new Thread(new LocalThread_Foscam_HD_Jpeg());
			}else{
				thread_view = new Thread(new LocalThread_Foscam_HD_MJpeg());
			}
		}
		// Every loop checks running on entry, so it must be true before the thread starts or the
		// thread exits at once.
		running = true;
		// in list mode the view starts paused
		pause = (mode_view == TYPE_MODE_IN_LIST);
		thread_view.setDaemon(true);
		thread_view.start();
	}
	class LocalThread_ListCamera_Foscam_HD implements Runnable {
		private boolean first_load = true;
		@Override public void run() {
			String url;
			// Even with the MJPEG URL, this loop decodes only one frame per round.
			if(mCameraInfoView.FLAG_MOTION == 2) url = URL_MJPEG;
			else url = URL_JPEG;
			while (running) {
				try {
					// Staggers list items by position: position 0 waits 500 ms, position 3 waits
					// 1100 ms. A paused view still sleeps, then skips the round.
					Thread.sleep(200*position + 500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (pause)
					continue;
				// Only on the first round: if no list-size image is cached but a full-size one is,
				// that image is shown until a fresh frame arrives.
				if (first_load) {
					if ((Utils.memoryCache
							.getBitmap("LIST_" + mCameraInfoView.ID) == null)
							&& (Utils.memoryCache
									.getBitmap("FULL_" + mCameraInfoView.ID) != null)) {
						setImage(Utils.memoryCache
								.getBitmap("FULL_" + mCameraInfoView.ID));
					}
					first_load = false;
				}

				instream = MjpegInputStream.read(url, mCameraInfoView.USER,
						mCameraInfoView.PASS);
				if (instream != null) {
					// Reuses the sample size learned from an earlier good decode; -1 means none
					// has been learned yet.
					if (sample_size_bitmap != -1)
						instream.set_sample_size(sample_size_bitmap);
					try {
						if (readJpegBitmap() && running) {
							sample_size_bitmap = instream.get_sample_size();
							setImage();
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// One frame per round: stop_update runs, then the 3000 ms wait plus the
					// staggered sleep set the refresh interval.
					stop_update();
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
					}
				} else {
					// The unavailable image is used only when no frame was ever cached, so a stale
					// picture stays on screen after a failed fetch; post() runs it on the UI
					// thread.
					if (Utils.memoryCache
							.getBitmap(KEY_BITMAP) == null)
						post(new Runnable() {
							public void run() {
								setImageResource(R.drawable.camera_not_available);
							}
						});
				}
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	class LocalThread_Foscam_HD_Jpeg implements Runnable {
		private boolean first_image = true;
		private int nums_try = 0;
		private boolean do_reconnect = false;
		@Override
		public void run() {
			Utils.Log("Jpeg", "jpeg");
			FoscamHdUtils.set_snap_quality_low(mCameraInfoView);
			while (running) {
				instream = MjpegInputStream.read(URL_JPEG,
						mCameraInfoView.USER, mCameraInfoView.PASS);
				if (instream != null) {
					if (sample_size_bitmap != -1)
						instream.set_sample_size(sample_size_bitmap);
					// Rechecked after connecting, so a stop during the connect skips decoding.
					if(!running) break;
					try {
						if (readJpegBitmap()) {
							nums_try = 0;
							count_frame++;
							setImage();
							// On the first good frame the loop starts timing, resets the reconnect
							// count, keeps the sample size (2 if the stream is gone), records the
							// bitmap size, then enables save and record.
							if (first_image) {
								time_start = System.currentTimeMillis();
								first_image = false;
								count_reconnect = 0;
								if (instream != null)
									sample_size_bitmap = instream
											.get_sample_size();
								else
									sample_size_bitmap = 2;
								Bitmap bm = Utils.memoryCache.getBitmap(KEY_BITMAP);
								if (bm != null) {
									width = bm.getWidth();
									height = bm.getHeight();
								}
								sendMessage_SaveAble(true);
								sendMessage_RecordAble(true);
							}
							if (is_record && running) {
								write_frame();
								Utils.Log("write frame", "" + count_frame);
							}
						} else {
							// The first failure only raises nums_try to 1 and retries; a second
							// failure in a row exits with do_reconnect. Any success resets it to
							// 0.
							if (nums_try++ > 0) {
								do_reconnect = true;
								break;
							}
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						if (nums_try++ > 0) {
							do_reconnect = true;
							break;
						}
					}
				} else if (nums_try++ > 0) {
					do_reconnect = true;
					break;
				}
				// Each snapshot is a fresh request: the stream is closed and cleared every round,
				// with a 100 ms gap.
				if (instream != null) {
					try {
						instream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				instream = null;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			instream = null;
			// A reconnect is requested only after a failure while still running; clearing running
			// from outside never triggers one.
			if (do_reconnect && running) {
				stop_may_reconnect();
			}
		}
	}
	class LocalThread_Foscam_HD_MJpeg implements Runnable {
		private boolean first_image = true;
		private boolean do_reconnect = false;

		@Override
		public void run() {
			FoscamHdUtils.set_sub_streamtype(mCameraInfoView);
			Utils.Log(TAG, mCameraInfoView.NAME + "run mjpeg");
			if (running) {
				// The stream is opened once and every frame is read from that one connection; a
				// failed read is not retried here but ends the loop with do_reconnect.
				instream = MjpegInputStream.read(URL_MJPEG,
						mCameraInfoView.USER, mCameraInfoView.PASS);
			}
			while (running) {
				if ((instream != null) && (!pause)) {
					if (running) {
						try {
							if (readMjpegBitmap() && running) {
								count_frame++;
								setImage();
								if (first_image) {
									first_image = false;
									count_reconnect = 0;
									// The size is read from the bitmap that readMjpegBitmap just
									// stored under KEY_BITMAP.
									width = Utils.memoryCache
											.getBitmap(KEY_BITMAP).getWidth();
									height = Utils.memoryCache
											.getBitmap(KEY_BITMAP).getHeight();
									Utils.Log(TAG, "w= " + width + "h= " + height);

									sendMessage_SaveAble(true);
									sendMessage_RecordAble(true);
									time_start = System.currentTimeMillis();
								}
								if (is_record && running) {
									write_frame();
								}
							} else {
								do_reconnect = true;
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							do_reconnect = true;
							break;
						}
					} else
						break;
				} else {
					// while paused with an open stream, keep waiting
					if (instream != null) {
						continue;
					}
					// A stream that failed to open goes straight to a reconnect request.
					do_reconnect = true;
					break;
				}
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			instream = null;
			if (do_reconnect && running) {
				stop_may_reconnect();
			}
		}
	}
}
