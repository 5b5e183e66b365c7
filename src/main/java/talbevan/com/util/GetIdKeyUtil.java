package talbevan.com.util;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Fills camera URL templates, and logs in to cameras that answer with a session cookie. */
public class GetIdKeyUtil {
	/** Dropcam's login; a setting, so a run may point it elsewhere (System property dropcam.login.url). */
	public static String DROPCAM_LOGIN_URL = System.getProperty("dropcam.login.url", "https://www.dropcam.com/api/v1/login.login");

	/** Fills {model}, {host}, {port}, {user} and {pass} of a URL template. */
	public static String GetKey(String model, String template, String host, int port, String user, String pass) {
		return template.replace("{model}", model).replace("{host}", host).replace("{port}", "" + port)
				.replace("{user}", user).replace("{pass}", pass);
	}

	public static CookieStore getCookieDropcam(String user, String pass) {
		return login(DROPCAM_LOGIN_URL, user, pass);
	}

	/** base is the camera's address with its port, e.g. http://host:80. */
	public static CookieStore getCookieUbiquiti(String base, String user, String pass) {
		return login(base + "/login.cgi", user, pass);
	}

	/** Posts username and password as a form; the cookies it gives, or null when none. */
	private static CookieStore login(String url, String user, String pass) {
		CookieStore cookies = new BasicCookieStore();
		CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(cookies).build();
		try {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("username", user));
			form.add(new BasicNameValuePair("password", pass));
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			CloseableHttpResponse response = client.execute(post);
			int code = response.getStatusLine().getStatusCode();
			response.close();
			if (code < 400 && !cookies.getCookies().isEmpty()) {
				return cookies;
			}
		} catch (Exception e) {
			Utils.Log("GetIdKeyUtil", e.toString());
		} finally {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
		return null;
	}
}
