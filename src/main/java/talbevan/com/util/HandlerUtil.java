package talbevan.com.util;

import android.os.Handler;

/** Sends messages to a screen's handler; a null handler (the widget's) sends nothing. */
public class HandlerUtil {

	public static void sendStringMessage(Handler handler, String text, int what) {
		if (handler == null)
			return;
		handler.sendMessage(handler.obtainMessage(what, text));
	}

	public static void sendMessage(Handler handler, int what) {
		if (handler != null)
			handler.sendEmptyMessage(what);
	}

	public static void sendMessage(Handler handler, int what, int arg1, int arg2) {
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
	}
}
