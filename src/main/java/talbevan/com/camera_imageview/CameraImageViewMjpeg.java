/*
 * Shows a camera feed in this image view by pulling frames over HTTP, either as one continuous
 * MJPEG stream or as repeated single JPEG snapshots. play() picks one of three background
 * runnables from the view mode and the camera's FLAG_MOTION. Each runnable first rewrites its
 * target URL, following a redirect for two brand ids and filling "{" placeholders through
 * GetIdKeyUtil. It then loops while running, decoding frames into the shared memory cache under
 * KEY_BITMAP and calling setImage(). The stream and snapshot workers hand failures to
 * stop_may_reconnect(), which switches address or mode before asking for a reconnect.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.GetIdKeyUtil;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.NetworkUtils;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.net.URL;

import libs.ipcam.cameraapp.R;

import org.apache.http.client.CookieStore;

public class CameraImageViewMjpeg extends CameraImageView {
	/**
	 * Set by whichever worker is running to its current connection, and closed from outside
	 * through stop_update(); check_null_inputstream() reports whether it is null.
	 */
	protected MjpegInputStream instream = null;
	protected String TAG = "CameraImageViewMjpeg";
	protected CookieStore cookieStore = null;
	/**
	 * Set when play() falls back to the snapshot worker; stop_may_reconnect() reads it to choose
	 * between moving mode 1 to 3 and moving mode 3 back to 1.
	 */
	protected boolean tried_jpeg = false;
	/**
	 * -1 means no decode sample size is known yet; once a frame decodes, the stream's value is
	 * stored so later connections start from it via set_sample_size().
	 */
	protected int sample_size_bitmap = -1;

	public CameraImageViewMjpeg(Context context) {
		super(context);
	}

	public CameraImageViewMjpeg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor starts playback right away.
	 */
	public CameraImageViewMjpeg(Context context, CameraInfo cameraInfoView, Handler handlerView, int position, int count_reconnect, int mode_view) {
		super(context, cameraInfoView, handlerView, position, count_reconnect, mode_view);
		play();
	}

	public boolean check_null_inputstream() {
		return instream == null;
	}

	@Override
	public void play() {
		super.play();
		// List mode always uses the list worker; otherwise FLAG_MOTION 2 or 3 streams MJPEG and
		// any other value polls JPEG snapshots.
		if (this.mode_view == TYPE_MODE_IN_LIST) {
			thread_view = new Thread(new LocalThread_ListCamera());
		} else if (this.mCameraInfoView.FLAG_MOTION == 2 || this.mCameraInfoView.FLAG_MOTION == 3) {
			thread_view = new Thread(new LocalThread_Mjpeg());
		} else {
			tried_jpeg = true;
			thread_view = new Thread(new LocalThread_Jpeg());
		}
		// A daemon thread does not keep the JVM alive if a read is still blocked when the app
		// exits.
		thread_view.setDaemon(true);
		thread_view.start();
	}

	@Override
	public void stop_may_reconnect() {
		super.stop_may_reconnect();
		if (mCameraInfoView.FLAG_MOTION == 1 || mCameraInfoView.FLAG_MOTION == 2) {
			if (mCameraInfoView.NUMS_ADDRESS == 2 && !play_second_url) {
				if (mCameraInfoView.FLAG_MOTION == 1) {
					if (tried_jpeg && !mCameraInfoView.MOTION_MJPEG.equals("")) {
						mCameraInfoView.FLAG_MOTION = 3;
						tried_jpeg = false;
					}
				}
				play_second_url = true;
				if (is_record) {
					sendMessage_stop_record();
				}
				HandlerUtil.sendMessage(handler, 11);
				play();
			} else {

				sendMessage_reconnect();
			}
		} else if (mCameraInfoView.FLAG_MOTION == 3) {
			if (!tried_jpeg) {
				mCameraInfoView.FLAG_MOTION = 1;
				if (is_record) {
					sendMessage_stop_record();
				}
				HandlerUtil.sendMessage(handler, 11);
				play();
			}
		}
	}

	@Override
	public void stop_update() {
		// Only closes the connection; the worker that owns it has to notice on its own. Exceptions
		// other than IOException are dropped silently.
		if (instream != null) {
			try {
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Decodes one frame at a size chosen by view mode (640x480 for mode 3, 160x120 in the list,
	 * 480x360 otherwise) and stores it under KEY_BITMAP. The workers treat putBitmap's result as
	 * frame success.
	 */
	protected boolean readMjpegBitmap() throws IOException {
		switch (mode_view) {
			case 3:
				return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readMjpegFrame(640, 480));
			case TYPE_MODE_IN_LIST:
				return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readMjpegFrame(160, 120));
			default:
				return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readMjpegFrame(480, 360));
		}
	}

	/**
	 * Same sizes and cache key as readMjpegBitmap, but reads a single snapshot.
	 */
	protected boolean readJpegBitmap() throws IOException {
		switch (mode_view) {
			case 3:
				return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrame(640, 480));
			case TYPE_MODE_IN_LIST:
				return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrame(160, 120));
			default:
				return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrame(480, 360));
		}
	}

	/**
	 * Refreshes a list thumbnail: each pass opens a connection, reads one frame, closes it and
	 * sleeps, so no stream stays open between passes.
	 */
	class LocalThread_ListCamera implements Runnable {
		private boolean first_load = true;

		private void prepare_link() {
			// For these two brand ids, both paths are rebuilt under the redirect target when one
			// is found. A failed lookup leaves the URLs unchanged, and only non-empty paths are
			// rewritten.
			if (mCameraInfoView.BRAND.id == 46 && URL.toLowerCase().contains("easyn.hk")) {
				URL redirect_url = null;
				try {
					redirect_url = NetworkUtils.get_location_redirect(URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (redirect_url != null) {
					if (!mCameraInfoView.MOTION_JPEG.equals("")) {
						URL_JPEG = redirect_url + "/" + mCameraInfoView.MOTION_JPEG;
					}
					if (!mCameraInfoView.MOTION_MJPEG.equals("")) {
						URL_MJPEG = redirect_url + "/" + mCameraInfoView.MOTION_MJPEG;
					}
				}

			} else if (mCameraInfoView.BRAND.id == 94 && URL.toLowerCase().contains("com")) {
				URL redirect_url = null;
				try {
					redirect_url = NetworkUtils.get_location_redirect(URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (redirect_url != null) {
					if (!mCameraInfoView.MOTION_JPEG.equals("")) {
						URL_JPEG = redirect_url + "/" + mCameraInfoView.MOTION_JPEG;
					}
					if (!mCameraInfoView.MOTION_MJPEG.equals("")) {
						URL_MJPEG = redirect_url + "/" + mCameraInfoView.MOTION_MJPEG;
					}
				}
			}
			// The MJPEG URL is filled only under this same check on the JPEG URL.
			if (URL_JPEG.contains("{")) {
				if (!mCameraInfoView.MOTION_JPEG.equals("")) {
					URL_JPEG = GetIdKeyUtil.GetKey(mCameraInfoView.MODEL_NAME, URL_JPEG, URL, mCameraInfoView.PORT, mCameraInfoView.USER, mCameraInfoView.PASS);
				}
				if (!mCameraInfoView.MOTION_MJPEG.equals("")) {
					URL_MJPEG = GetIdKeyUtil.GetKey(mCameraInfoView.MODEL_NAME, URL_MJPEG, URL, mCameraInfoView.PORT, mCameraInfoView.USER, mCameraInfoView.PASS);
				}
			}
		}

		@Override
		public void run() {
			prepare_link();
			// Chosen once per run: the MJPEG link only for FLAG_MOTION 2, otherwise the JPEG link,
			// mode 3 included, until a failed read changes it.
			String link = (mCameraInfoView.FLAG_MOTION == 2) ? URL_MJPEG : URL_JPEG;
			while (running) {
				try {
					// Staggers list cells: position 0 waits 500 ms and position 3 waits 1100 ms
					// before each pass.
					Thread.sleep(position * 200 + 500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!pause) {
					// On the first pass, shows the full-view cached image when there is no list
					// thumbnail yet.
					if (first_load) {
						if (Utils.memoryCache.getBitmap("LIST_" + mCameraInfoView.ID) == null) {
							if (Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID) != null) {
								setImage(Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID));
							}
						}
						first_load = false;
					}
					instream = MjpegInputStream.read_http_client(link, mCameraInfoView.USER, mCameraInfoView.PASS, null);
					if (instream != null) {
						if (sample_size_bitmap != -1) {
							instream.set_sample_size(sample_size_bitmap);
						}
						try {
							// Even on an MJPEG link, only one frame is read per pass before the
							// connection is closed.
							if (readJpegBitmap() && running) {
								sample_size_bitmap = instream.get_sample_size();
								setImage();
							} else {
								// In mode 3, a failed read switches to the camera's full MJPEG URL
								// with its placeholders filled; that URL is used from the next
								// pass.
								if (mCameraInfoView.FLAG_MOTION == 3) {
									link = GetIdKeyUtil.GetKey(mCameraInfoView.MODEL_NAME, mCameraInfoView.URL_FULL_MJPEG, mCameraInfoView.URL, mCameraInfoView.PORT, mCameraInfoView.USER, mCameraInfoView.PASS);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						stop_update();
						try {
							// Together with the stagger sleep, a successful pass is followed by at
							// least 3.5 s before the next fetch.
							Thread.sleep(3000);
						} catch (Exception ignored) {
						}
					} else {
						// The placeholder image is shown only when nothing was ever cached under
						// KEY_BITMAP, and never in mode 6.
						if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
							if (mode_view != 6) {
								post(new Runnable() {
									@Override
									public void run() {
										CameraImageViewMjpeg.this.setImageResource(R.drawable.camera_not_available);
									}
								});
							}
						}
					}
				}
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Polls snapshots: each pass opens a fresh connection, reads one frame, closes it and waits
	 * 100 ms. nums_try counts consecutive failures and resets on any success.
	 */
	class LocalThread_Jpeg implements Runnable {
		private int nums_try = 0;
		private boolean do_reconnect = false;

		private void prepare_link() {
			if (mCameraInfoView.BRAND.id == 46 && URL.toLowerCase().contains("easyn.hk")) {
				URL redirect_url = null;
				try {
					redirect_url = NetworkUtils.get_location_redirect(URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (redirect_url != null) {
					URL_JPEG = redirect_url + "/" + mCameraInfoView.MOTION_JPEG;
				}
			} else if (mCameraInfoView.BRAND.id == 94 && URL.toLowerCase().contains("com")) {
				URL redirect_url = null;
				try {
					redirect_url = NetworkUtils.get_location_redirect(URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (redirect_url != null) {
					URL_JPEG = redirect_url + "/" + mCameraInfoView.MOTION_JPEG;
				}
			}
			if (URL_JPEG.contains("{")) {
				URL_JPEG = GetIdKeyUtil.GetKey(mCameraInfoView.MODEL_NAME, URL_JPEG, URL, mCameraInfoView.PORT, mCameraInfoView.USER, mCameraInfoView.PASS);
			}
		}

		@Override
		public void run() {
			Utils.Log("Jpeg", "jpeg");
			prepare_link();
			if (mode_view == 3) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The first successful frame records the start time, size and sample size, and enables
			// recording and saving.
			first_image = true;
			while (running) {
				Utils.Log("LocalThread_Jpeg", "LocalThread_Jpeg");
				if (!running) {
					break;
				}
				instream = MjpegInputStream.read(URL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
				Utils.Log(TAG, mCameraInfoView.SECOND_URL);
				if (instream != null) {
					if (sample_size_bitmap != -1) {
						instream.set_sample_size(sample_size_bitmap);
					}
					if (!running) {
						break;
					}
					try {
						if (readJpegBitmap()) {
							nums_try = 0;
							count_frame = count_frame + 1;
							setImage();
							Utils.Log("first_image", "" + first_image);
							if (first_image) {
								time_start = System.currentTimeMillis();
								first_image = false;
								count_reconnect = 0;
								if (instream != null) {
									sample_size_bitmap = instream.get_sample_size();
								} else {
									sample_size_bitmap = 1;
								}
								width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
								height = Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight();
								sendMessage_RecordAble(true);
								sendMessage_SaveAble(true);
							}
							if (is_record) {
								if (running) {
									write_frame();
								}
							}
						} else {
							Utils.Log(TAG, "nums_try " + nums_try);
							// Post-increment gives one retry: the first failure sees 0 and loops
							// again, and a second consecutive failure sees 1 and leaves with
							// do_reconnect set.
							if (nums_try++ > 0) {
								do_reconnect = true;
								break;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						Utils.Log(TAG, "nums_try " + nums_try);
						if (nums_try++ > 0) {
							do_reconnect = true;
							Utils.Log("2",  "2");
							break;
						}
					}
				} else {
					Utils.Log(TAG, "nums_try " + nums_try);
					if (nums_try++ > 0) {
						do_reconnect = true;
						Utils.Log("3",  "3");
						break;
					}
				}
				if (instream != null) {
					try {
						instream.close();
						Utils.Log(TAG, "close stream");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Cleared after every pass, so stop_update() and check_null_inputstream() see no
				// connection between snapshots.
				instream = null;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Utils.Log(TAG, do_reconnect + " " + running);
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			instream = null;
			// A worker stopped while failing exits without triggering a reconnect.
			if (do_reconnect) {
				if (running) {
					stop_may_reconnect();
				}
			}
		}
	}

	/**
	 * Opens one long-lived stream and reads frames from it until a read fails, the stream is
	 * missing, or running is cleared. Only the first two cases set do_reconnect.
	 */
	class LocalThread_Mjpeg implements Runnable {
		private boolean do_reconnect = false;

		private void prepare_link() {
			if (mCameraInfoView.BRAND.id == 46 && URL.toLowerCase().contains("easyn.hk")) {
				URL redirect_url = null;
				try {
					redirect_url = NetworkUtils.get_location_redirect(URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (redirect_url != null) {
					URL_MJPEG = redirect_url + "/" + mCameraInfoView.MOTION_MJPEG;
				}
			} else if (mCameraInfoView.BRAND.id == 94 && URL.toLowerCase().contains("com")) {
				URL redirect_url = null;
				try {
					redirect_url = NetworkUtils.get_location_redirect(URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (redirect_url != null) {
					URL_MJPEG = redirect_url + "/" + mCameraInfoView.MOTION_MJPEG;
				}
			}
			if (URL_MJPEG.contains("{")) {
				URL_MJPEG = GetIdKeyUtil.GetKey(mCameraInfoView.MODEL_NAME, URL_MJPEG, URL, mCameraInfoView.PORT, mCameraInfoView.USER, mCameraInfoView.PASS);
			}
		}

		@Override
		public void run() {
			prepare_link();
			// If the view is stopped during prepare_link, no connection is opened and the loop
			// does not run.
			if (running) {
				instream = MjpegInputStream.read(URL_MJPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
			}
			// Set again on the first frame, so the start time counts from the first displayed
			// frame once one arrives.
			time_start = System.currentTimeMillis();
			while (running) {
				if (instream == null) {
					Utils.Log("instream null");
				}
				if (!running) {
					break;
				}
				if (instream != null && !pause) {
					if (running) {
						try {
							// There is no retry inside this worker; one failed read ends the
							// stream and leaves recovery to stop_may_reconnect().
							if (readMjpegBitmap()) {
								count_frame = count_frame + 1;
								setImage();
								if (first_image) {
									first_image = false;
									count_reconnect = 0;
									width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
									height = Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight();
									time_start = System.currentTimeMillis();
									sendMessage_RecordAble(true);
									sendMessage_SaveAble(true);
								}
								if (is_record) {
									if (running) {
										write_frame();
									}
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
					}
				} else {
					// paused with an open stream keeps waiting; a missing stream triggers a reconnect
					if (instream == null) {
						do_reconnect = true;
						break;
					}
				}
			}
			if (instream != null) {
				Utils.Log(TAG, "close stream");
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
					Utils.Log(TAG, "IOException");
				} catch (Exception e) {
					e.printStackTrace();
					Utils.Log(TAG, "Exception");
				}
			}
			instream = null;
			// As in the snapshot worker, a reconnect follows only if the view is still running.
			if (do_reconnect) {
				if (running) {
					stop_may_reconnect();
					Utils.Log(TAG, "do_reconnect");
				}
			}
		}
	}
}
