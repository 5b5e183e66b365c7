package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.FileTxt;
import talbevan.com.util.FileUtils;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import libs.ipcam.cameraapp.R;

/**
 * Base of every camera view. It keeps the camera, the URLs built from it, the frame shown (also
 * kept in Utils.memoryCache under KEY_BITMAP), the messages to the screen's handler and the
 * recording of frames. The subclasses read the camera in their own threads.
 */
public class CameraImageView extends ImageView {
	public static final int TYPE_MODE_IN_LIST = 4;
	public CameraInfo mCameraInfoView;
	public Handler handler;
	public volatile boolean running = false;
	public volatile boolean pause = false;
	public Thread thread_view;
	public int mode_view, position, width, height, count_frame, count_reconnect, num_frame_skip, color_format, Type_camera;
	public String KEY_BITMAP, URL, URL_JPEG, URL_MJPEG, RTSP_URL;
	public boolean first_image = true;
	public boolean is_record = false;
	public boolean play_second_url = false;
	public long time_start;
	public Bitmap bitmaptemp;
	public File file_image;
	public File record_folder;
	private Bitmap bitmap_shown = null;
	private int count_record = 0;
	private long time_start_record;
	private final Handler ui_handler = new Handler(Looper.getMainLooper());

	public CameraImageView(Context context) {
		super(context);
	}

	public CameraImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraImageView(Context context, CameraInfo cameraInfo, Handler handler, int position, int count_reconnect, int mode_view) {
		super(context);
		this.mCameraInfoView = cameraInfo;
		this.handler = handler;
		this.position = position;
		this.count_reconnect = count_reconnect;
		this.mode_view = mode_view;
		KEY_BITMAP = (mode_view == TYPE_MODE_IN_LIST ? "LIST_" : "FULL_") + cameraInfo.ID;
		file_image = new File(FileUtils.get_thumb_folder(), "snap_" + cameraInfo.ID + ".jpg");
		// GKB and Tenvis start their threads in play() without calling this class's play()
		running = true;
		set_url();
	}

	public void play() {
		set_url();
		running = true;
		pause = false;
	}

	public void stop() {
		running = false;
	}

	public void stop_may_reconnect() {
		running = false;
	}

	public void stop_update() {
	}

	/** URL is the camera's address, or its second address once play_second_url is set. */
	public void set_url() {
		if (play_second_url && !mCameraInfoView.SECOND_URL.equals("")) {
			URL = mCameraInfoView.SECOND_URL;
		} else {
			URL = mCameraInfoView.URL;
		}
		URL_JPEG = URL + ":" + mCameraInfoView.PORT + "/" + mCameraInfoView.MOTION_JPEG;
		URL_MJPEG = URL + ":" + mCameraInfoView.PORT + "/" + mCameraInfoView.MOTION_MJPEG;
		RTSP_URL = mCameraInfoView.RTSP_URL;
	}

	public void setImage() {
		setImage(Utils.memoryCache.getBitmap(KEY_BITMAP));
	}

	/** Shows the frame on the UI thread. */
	public void setImage(final Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		bitmap_shown = bmp;
		ui_handler.post(new Runnable() {
			public void run() {
				setImageBitmap(bmp);
			}
		});
	}

	/** The frame last shown, or the loading picture before the first one. */
	public Bitmap get_bitmap() {
		if (bitmap_shown != null) {
			return bitmap_shown;
		}
		return BitmapFactory.decodeResource(getResources(), R.drawable.loading);
	}

	/**
	 * Writes the frame of KEY_BITMAP as the next numbered JPEG of the recording. The first frame
	 * of a recording makes its folder.
	 */
	public synchronized void write_frame() {
		Bitmap bmp = Utils.memoryCache.getBitmap(KEY_BITMAP);
		// a frame that comes after stop_record belongs to no recording
		if (bmp == null || !is_record) {
			return;
		}
		if (count_record == 0) {
			record_folder = new File(FileUtils.get_record_folder(), mCameraInfoView.ID + "_" + System.currentTimeMillis());
			record_folder.mkdirs();
			time_start_record = System.currentTimeMillis();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(record_folder, count_record + ".jpg"));
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			count_record++;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Ends the recording and writes fps.txt, the frames per second recorded (1 to 100). */
	public synchronized void stop_record() {
		is_record = false;
		if (count_record == 0) {
			return;
		}
		long time = Math.max(1, System.currentTimeMillis() - time_start_record);
		int fps = (int) Math.round(count_record * 1000.0 / time);
		FileTxt.WriteFile(record_folder + "/fps.txt", Math.max(1, Math.min(100, fps)));
		count_record = 0;
	}

	public void sendMessage_SaveAble(boolean able) {
		HandlerUtil.sendMessage(handler, 2, able ? 1 : 0, 0);
	}

	public void sendMessage_RecordAble(boolean able) {
		HandlerUtil.sendMessage(handler, 3, able ? 1 : 0, 0);
	}

	public void sendMessage_reconnect() {
		HandlerUtil.sendMessage(handler, 4, position, count_reconnect);
	}

	public void sendMessage_stop_record() {
		HandlerUtil.sendMessage(handler, 5);
	}
}
