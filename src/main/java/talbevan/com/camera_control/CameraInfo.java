/*
 * Loads one camera from its database row, copying each column into a public field of the same
 * name, with BRAND_ID going to BRAND.id. When no row has the id, every field keeps its Java
 * default: 0, null or false. The cursor is closed either way.
 */
package talbevan.com.camera_control;

import android.database.Cursor;

import talbevan.com.util.Utils;

import java.io.Serializable;

/** One camera, loaded from its row of the cameras table; the fields are named as its columns. */
public class CameraInfo implements Serializable {
	public int ID;
	public String NAME, URL;
	public int PORT;
	public String USER, PASS;
	public int USE_HTTPS;
	public Brand BRAND = new Brand();
	public String MODEL_NAME;
	public int MODEL_TYPE, FLAG_MOTION;
	public String MOTION_JPEG, MOTION_MJPEG, URL_FULL_JPEG, URL_FULL_MJPEG, RTSP_URL, SECOND_URL;
	public int NUMS_ADDRESS, CHANNEL;
	public boolean IS_ONVIF;
	public String THUMB;
	public int AUDIO_ID;
	public String AUDIO_URL, PTZ_UP, PTZ_DOWN, PTZ_LEFT, PTZ_RIGHT;

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the row lacks a named column, and
	 * the finally block still closes the cursor.
	 */
	public CameraInfo(int id) {
		Cursor c = Utils.dbHelperCameraList.get_camera(id);
		try {
			if (!c.moveToFirst())
				return;
			ID = c.getInt(c.getColumnIndexOrThrow("ID"));
			NAME = text(c, "NAME");
			URL = text(c, "URL");
			PORT = number(c, "PORT");
			USER = text(c, "USER");
			PASS = text(c, "PASS");
			USE_HTTPS = number(c, "USE_HTTPS");
			BRAND.id = number(c, "BRAND_ID");
			MODEL_NAME = text(c, "MODEL_NAME");
			MODEL_TYPE = number(c, "MODEL_TYPE");
			FLAG_MOTION = number(c, "FLAG_MOTION");
			MOTION_JPEG = text(c, "MOTION_JPEG");
			MOTION_MJPEG = text(c, "MOTION_MJPEG");
			URL_FULL_JPEG = text(c, "URL_FULL_JPEG");
			URL_FULL_MJPEG = text(c, "URL_FULL_MJPEG");
			RTSP_URL = text(c, "RTSP_URL");
			SECOND_URL = text(c, "SECOND_URL");
			NUMS_ADDRESS = number(c, "NUMS_ADDRESS");
			CHANNEL = number(c, "CHANNEL");
			// IS_ONVIF is true only for the stored value 1, so 0 or 2 both give false.
			IS_ONVIF = number(c, "IS_ONVIF") == 1;
			THUMB = text(c, "THUMB");
			AUDIO_ID = number(c, "AUDIO_ID");
			AUDIO_URL = text(c, "AUDIO_URL");
			PTZ_UP = text(c, "PTZ_UP");
			PTZ_DOWN = text(c, "PTZ_DOWN");
			PTZ_LEFT = text(c, "PTZ_LEFT");
			PTZ_RIGHT = text(c, "PTZ_RIGHT");
		} finally {
			c.close();
		}
	}

	/**
	 * Cursor.getString gives null for an SQL NULL, so text fields such as SECOND_URL or the PTZ
	 * paths can be null.
	 */
	private static String text(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static int number(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}
}
