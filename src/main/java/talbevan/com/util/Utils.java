package talbevan.com.util;

/**
 * Shared state of the app: the database and the frame cache, both set by CameraApp when the app
 * starts, and the index of the theme in use.
 */
public class Utils {
	public static DBHelperCameraList dbHelperCameraList;
	public static MemoryCache memoryCache;
	public static int Theme_index = 0;
	private static final String TAG = "CameraApp";

	public static void Log(String msg) {
		Log(TAG, msg);
	}

	public static void Log(String tag, String msg) {
		android.util.Log.d(tag, "" + msg);
	}
}
