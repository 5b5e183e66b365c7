/*
 * Each setter builds a CGI URL from the camera's address, port and URL-encoded user and password,
 * sends it as a GET and logs the HTTP status. Failures are only logged, so callers get no result
 * back.
 */
package talbevan.com.util;

import talbevan.com.camera_control.CameraInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Set-up commands of Foscam HD cameras, sent to their CGI with the camera's credentials. */
public class FoscamHdUtils {

	public static void set_snap_quality_low(CameraInfo camera) {
		send_command(camera, "setSnapConfig&snapQuality=0");
	}

	/** Sub stream format 1 is MJPEG. */
	public static void set_sub_streamtype(CameraInfo camera) {
		send_command(camera, "setSubStreamFormat&format=1");
	}

	private static void send_command(CameraInfo camera, String command) {
		try {
			String url = camera.URL + ":" + camera.PORT + "/cgi-bin/CGIProxy.fcgi?cmd=" + command
					+ "&usr=" + URLEncoder.encode(camera.USER, "UTF-8") + "&pwd=" + URLEncoder.encode(camera.PASS, "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			// getResponseCode sends the request; the body is never read.
			Utils.Log("FoscamHdUtils", command + " " + connection.getResponseCode());
			connection.disconnect();
		} catch (Exception e) {
			Utils.Log("FoscamHdUtils", e.toString());
		}
	}
}
