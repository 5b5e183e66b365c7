package talbevan.com.util;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The last frame of each camera view, by key ("FULL_" or "LIST_" and the camera id). Written by
 * the camera threads and read by the UI and list threads.
 */
public class MemoryCache {
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public boolean putBitmap(String key, Bitmap bmp) {
		if (bmp == null)
			return false;
		cache.put(key, bmp);
		return true;
	}

	public Bitmap getBitmap(String key) {
		return cache.get(key);
	}
}
