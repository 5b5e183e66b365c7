/*
 * Offers two ways to reach a camera. HttpURLConnection calls send a Basic Authorization header
 * with the request, and Apache HttpClient calls answer Basic or Digest challenges with the same
 * credentials. Every connection gets a 5-second connect timeout and a 10-second read timeout. The
 * HttpClient helpers build a fresh client per request and close it before returning, so they
 * buffer the answer first. The send_postCommand methods instead return the connection for the
 * caller to read and disconnect.
 */
package talbevan.com.util;

import android.util.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/** HTTP requests to the cameras. */
public class NetworkUtils {

	/** The connection after a POST with Basic credentials; the caller reads its answer. */
	public static HttpURLConnection send_postCommandHttpURL(String url, String user, String pass) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		post_basic(connection, user, pass);
		return connection;
	}

	public static HttpsURLConnection send_postCommandHttpsURL(String url, String user, String pass) throws IOException {
		// The cast requires an https URL; an http one throws ClassCastException.
		HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
		post_basic(connection, user, pass);
		return connection;
	}

	private static void post_basic(HttpURLConnection connection, String user, String pass) throws IOException {
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		connection.setRequestMethod("POST");
		// The header is sent up front rather than after a 401 challenge.
		connection.setRequestProperty("Authorization", basic(user, pass));
		connection.connect();
	}

	/** The Authorization header of Basic credentials. */
	public static String basic(String user, String pass) {
		// E.g. admin and pw give "Basic YWRtaW46cHc=". NO_WRAP keeps the header value free of line
		// breaks.
		return "Basic " + Base64.encodeToString((user + ":" + pass).getBytes(), Base64.NO_WRAP);
	}

	/** POST through a client that answers Basic and Digest challenges. */
	public static HttpResponse send_posthttpclient(String url, String user, String pass, CookieStore cookies) throws IOException {
		// cookies may carry a session from GetIdKeyUtil's logins.
		return execute(new HttpPost(url), user, pass, cookies);
	}

	public static HttpResponse send_gethttpclient(String url, String user, String pass) throws IOException {
		return execute(new HttpGet(url), user, pass, null);
	}

	/** A client that answers Basic and Digest challenges with the credentials, and sends the cookies (may be null). */
	public static CloseableHttpClient http_client(String user, String pass, CookieStore cookies) {
		BasicCredentialsProvider credentials = new BasicCredentialsProvider();
		// AuthScope.ANY offers the credentials to whatever host or realm challenges.
		credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, pass));
		HttpClientBuilder builder = HttpClients.custom().setDefaultCredentialsProvider(credentials)
				.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(5000).setSocketTimeout(10000).build());
		if (cookies != null) {
			builder.setDefaultCookieStore(cookies);
		}
		return builder.build();
	}

	private static HttpResponse execute(HttpUriRequest request, String user, String pass, CookieStore cookies) throws IOException {
		CloseableHttpClient client = http_client(user, pass, cookies);
		try {
			HttpResponse response = client.execute(request);
			// the answer is read before the client closes
			if (response.getEntity() != null) {
				// BufferedHttpEntity reads the whole body into memory now, while the connection is
				// still open.
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return response;
		} finally {
			client.close();
		}
	}

	/** Where url redirects to, null when it does not. */
	public static URL get_location_redirect(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		// Redirects are not followed, so the 3xx answer's own Location header is visible;
		// getHeaderField sends the request.
		connection.setInstanceFollowRedirects(false);
		String location = connection.getHeaderField("Location");
		connection.disconnect();
		if (location == null) {
			return null;
		}
		return new URL(new URL(url), location);
	}

	/** The text of url fetched with Basic credentials, null when it cannot be read. */
	public static String get_string_from_conection_http(String url, String user, String pass) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Authorization", basic(user, pass));
			// Any status other than 200, 401 included, gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Utils.Log("NetworkUtils", e.toString());
			return null;
		}
	}
}
