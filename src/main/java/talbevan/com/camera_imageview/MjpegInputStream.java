package talbevan.com.camera_imageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;

import talbevan.com.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The body of a camera's answer: one JPEG snapshot, or a multipart/x-mixed-replace stream of
 * JPEG parts. Frames are decoded with inSampleSize, worked out on the first frame to fit the
 * asked size unless set before.
 */
public class MjpegInputStream extends DataInputStream {
	private HttpURLConnection connection = null;
	private CloseableHttpClient client = null;
	private CloseableHttpResponse response = null;
	private int sample_size = -1;

	private MjpegInputStream(InputStream in) {
		super(new BufferedInputStream(in, 8192));
	}

	/** Opens url with Basic credentials; null when it cannot be opened. */
	public static MjpegInputStream read(String url, String user, String pass) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (!user.equals("")) {
				conn.setRequestProperty("Authorization", NetworkUtils.basic(user, pass));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			MjpegInputStream stream = new MjpegInputStream(conn.getInputStream());
			stream.connection = conn;
			return stream;
		} catch (Exception e) {
			if (conn != null) {
				conn.disconnect();
			}
			return null;
		}
	}

	/** Opens url with a client that answers Basic and Digest challenges and sends the cookies. */
	public static MjpegInputStream read_http_client(String url, String user, String pass, CookieStore cookieStore) {
		CloseableHttpClient client = NetworkUtils.http_client(user, pass, cookieStore);
		try {
			CloseableHttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				response.close();
				client.close();
				return null;
			}
			MjpegInputStream stream = new MjpegInputStream(response.getEntity().getContent());
			stream.client = client;
			stream.response = response;
			return stream;
		} catch (Exception e) {
			try {
				client.close();
			} catch (IOException ignored) {
			}
			return null;
		}
	}

	public void set_sample_size(int sample_size) {
		this.sample_size = sample_size;
	}

	public int get_sample_size() {
		return sample_size;
	}

	/** The next JPEG of the stream (a snapshot body holds just one), null at the end. */
	public Bitmap readMjpegFrame(int width, int height) throws IOException {
		byte[] data = read_jpeg();
		if (data == null) {
			return null;
		}
		if (sample_size <= 0) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
			sample_size = 1;
			while (bounds.outWidth / (sample_size * 2) >= width && bounds.outHeight / (sample_size * 2) >= height) {
				sample_size *= 2;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample_size;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public Bitmap readJpegFrame(int width, int height) throws IOException {
		return readMjpegFrame(width, height);
	}

	public Bitmap readJpegStream(int sample) throws IOException {
		sample_size = sample;
		return readMjpegFrame(0, 0);
	}

	/**
	 * Skips to the start of the next JPEG (FF D8). A part's Content-Length header before it gives
	 * the JPEG's length; without one the JPEG runs to its end marker (FF D9).
	 */
	private byte[] read_jpeg() throws IOException {
		StringBuilder header = new StringBuilder();
		int prev = -1;
		int b;
		while ((b = read()) != -1) {
			if (prev == 0xFF && b == 0xD8) {
				break;
			}
			if (prev != -1) {
				header.append((char) prev);
			}
			prev = b;
		}
		if (b == -1) {
			return null;
		}
		int length = -1;
		String text = header.toString().toLowerCase();
		int i = text.lastIndexOf("content-length:");
		if (i >= 0) {
			String rest = text.substring(i + 15).trim();
			int end = 0;
			while (end < rest.length() && Character.isDigit(rest.charAt(end))) {
				end++;
			}
			if (end > 0) {
				length = Integer.parseInt(rest.substring(0, end));
			}
		}
		if (length > 2) {
			byte[] data = new byte[length];
			data[0] = (byte) 0xFF;
			data[1] = (byte) 0xD8;
			readFully(data, 2, length - 2);
			return data;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xFF);
		out.write(0xD8);
		prev = -1;
		while ((b = read()) != -1) {
			out.write(b);
			if (prev == 0xFF && b == 0xD9) {
				break;
			}
			prev = b;
		}
		return out.toByteArray();
	}

	@Override
	public void close() throws IOException {
		if (response != null) {
			// closes the connection without reading the rest of an endless stream
			response.close();
			client.close();
		} else {
			super.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
