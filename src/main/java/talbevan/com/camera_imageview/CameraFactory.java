/*
 * Picks the view class from camera.MODEL_TYPE. The values 1 to 6 and 99 each map to one class, and
 * any other value, 0 included, gets the MJPEG view. Every class gets the same six arguments
 * unchanged.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.camera_control.CameraInfo;

import java.io.IOException;

/** Makes the view of a camera by its MODEL_TYPE; the view starts playing as it is made. */
public class CameraFactory {
	/**
	 * IOException and SocketException from a view's constructor reach the caller, which in
	 * LiveView logs them and adds no view.
	 */
	public static CameraImageView creat(Context context, CameraInfo camera, Handler handler, int position, int count_reconnect, int mode) throws IOException, SocketException {
		switch (camera.MODEL_TYPE) {
			case 1:
				return new CameraImageViewGKB(context, camera, handler, position, count_reconnect, mode);
			case 2:
				return new CameraImageViewFoscamHD(context, camera, handler, position, count_reconnect, mode);
			case 3:
				return new CameraImageViewTenvisTH661(context, camera, handler, position, count_reconnect, mode);
			case 4:
				return new CameraImageViewUbiquiti(context, camera, handler, position, count_reconnect, mode);
			case 5:
				return new CameraImageViewDropcam(context, camera, handler, position, count_reconnect, mode);
			case 6:
				return new CameraImageViewDVR(context, camera, handler, position, count_reconnect, mode);
			case 99:
				return new CameraImageViewFFmpeg(context, camera, handler, position, count_reconnect, mode);
			default:
				return new CameraImageViewMjpeg(context, camera, handler, position, count_reconnect, mode);
		}
	}
}
