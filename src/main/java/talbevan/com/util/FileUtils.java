package talbevan.com.util;

import java.io.File;

/** Folders of the app's files under root (set by CameraApp to the app's files folder). */
public class FileUtils {
	public static File root;

	public static String get_thumb_folder() {
		return get_folder("thumb");
	}

	public static String get_record_folder() {
		return get_folder("record");
	}

	private static String get_folder(String name) {
		File folder = new File(root, name);
		folder.mkdirs();
		return folder.getAbsolutePath();
	}
}
