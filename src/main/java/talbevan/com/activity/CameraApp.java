package talbevan.com.activity;

import android.app.Application;

import talbevan.com.util.DBHelperCameraList;
import talbevan.com.util.FileUtils;
import talbevan.com.util.MemoryCache;
import talbevan.com.util.Utils;

/** Sets the database, the frame cache and the files folder before any screen runs. */
public class CameraApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		FileUtils.root = getFilesDir();
		Utils.dbHelperCameraList = new DBHelperCameraList(this);
		Utils.memoryCache = new MemoryCache();
	}
}
