package talbevan.com.audionew;

import talbevan.com.util.NetworkUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * The body of a camera's HTTP audio stream, read in chunks as they arrive.
 */
public class AudioInputStream extends DataInputStream {
	private static final int CHUNK_SIZE = 1024;
	private final byte[] chunk = new byte[CHUNK_SIZE];

	public AudioInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Opens url with Basic credentials; null when it can't be opened or doesn't answer 200.
	 */
	public static AudioInputStream read(String url, String user, String pass) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Authorization", NetworkUtils.basic(user, pass));
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return null;
			}
			return new AudioInputStream(connection.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The next bytes of the stream (up to 1024); EOFException when the stream has ended.
	 */
	public byte[] readdata_for_trendnet_2() throws IOException {
		int n = read(chunk, 0, CHUNK_SIZE);
		if (n < 0)
			throw new EOFException("end of audio stream");
		return Arrays.copyOf(chunk, n);
	}
}
