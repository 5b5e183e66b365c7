package talbevan.com.camera_control;

import android.os.Handler;

import java.io.Serializable;

/**
 * A camera's control commands (PTZ). The result text goes to the handler as message 1.
 */
public abstract class CameraControl implements Serializable {
	private static final long serialVersionUID = 1L;
	public CameraInfo camera;
	public transient Handler handler;

	public CameraControl(CameraInfo camera, Handler handler) {
		this.camera = camera;
		this.handler = handler;
	}

	public abstract void do_control(String control_url, String message);

	public abstract void do_control2(String control_url, String message);
}
