package talbevan.com.camera_imageview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import libs.ipcam.cameraapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.StandInCamera;
import talbevan.com.activity.SimpleWidgetProvider;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.FileTxt;
import talbevan.com.util.GetIdKeyUtil;
import talbevan.com.util.Utils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraViewsTest {
	private StandInCamera cam;
	private final List<CameraImageView> views = new ArrayList<>();
	private final List<Message> messages = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void start() throws Exception {
		cam = StandInCamera.start("admin", "pw");
	}

	@After
	public void end() {
		for (CameraImageView v : views) v.stop();
		cam.stop();
	}

	private int camera(int type, int flag, String jpeg, String mjpeg, Object... more) {
		ContentValues cv = new ContentValues();
		cv.put("URL", cam.url());
		cv.put("PORT", cam.httpPort());
		cv.put("USER", "admin");
		cv.put("PASS", "pw");
		cv.put("MODEL_TYPE", type);
		cv.put("FLAG_MOTION", flag);
		cv.put("MOTION_JPEG", jpeg);
		cv.put("MOTION_MJPEG", mjpeg);
		for (int i = 0; i < more.length; i += 2) cv.put((String) more[i], String.valueOf(more[i + 1]));
		return (int) Utils.dbHelperCameraList.getWritableDatabase().insert("cameras", null, cv);
	}

	private CameraImageView view(int id, int mode) throws Exception {
		CameraImageView v = CameraFactory.creat(RuntimeEnvironment.getApplication(), new CameraInfo(id), handler, 0, 1, mode);
		views.add(v);
		return v;
	}

	private <T> T await(Supplier<T> value) {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = value.get();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			try {
				Thread.sleep(50);
			} catch (InterruptedException ignored) {
			}
		}
		fail("timed out");
		return null;
	}

	private Message awaitMessage(int what) {
		return await(() -> messages.stream().filter(m -> m.what == what).findFirst().orElse(null));
	}

	/** Two different pictures arrive under the key; the last one is returned. */
	private Bitmap framesChange(String key) {
		Bitmap first = await(() -> Utils.memoryCache.getBitmap(key));
		return await(() -> {
			Bitmap b = Utils.memoryCache.getBitmap(key);
			return b.sameAs(first) ? null : b;
		});
	}

	private long count(String path) {
		return cam.commands.stream().filter(c -> c.startsWith(path)).count();
	}

	/** Connections to the stand-in's HTTP port that the app still holds open. */
	private long openConnections() throws IOException {
		String port = String.format(":%04X", cam.httpPort());
		long open = 0;
		for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"})
			open += Files.readAllLines(Paths.get(table)).stream().map(l -> l.trim().split("\\s+"))
					.filter(f -> f[2].endsWith(port) && f[3].equals("01")).count();
		return open;
	}

	@Test
	public void mjpegStreamsInFullViewAndSnapshotsInList() throws Exception {
		int id = camera(0, 2, "snapshot.jpg", "video.mjpg");
		view(id, 3);
		assertEquals(320, framesChange("FULL_" + id).getWidth());
		assertEquals(1, awaitMessage(2).arg1);
		assertEquals(1, awaitMessage(3).arg1);
		view(id, CameraImageView.TYPE_MODE_IN_LIST);
		assertEquals(160, await(() -> Utils.memoryCache.getBitmap("LIST_" + id)).getWidth());
	}

	@Test
	public void gkbTriggersThenFetchesSnapshot() throws Exception {
		int id = camera(1, 1, "gkb/snapshot.jpg", "");
		view(id, 3);
		framesChange("FULL_" + id);
		assertTrue(cam.commands.indexOf("/gkb/snapshot.cgi") < cam.commands.indexOf("/gkb/snapshot.jpg"));
		assertEquals(1, awaitMessage(2).arg1);
		assertEquals(1, awaitMessage(3).arg1);
	}

	@Test
	public void gkbListTileClosesEachSnapshot() throws Exception {
		view(camera(1, 1, "gkb/snapshot.jpg", ""), CameraImageView.TYPE_MODE_IN_LIST);
		await(() -> count("/gkb/snapshot.jpg") >= 2);
		assertTrue(openConnections() <= 1);
	}

	@Test
	public void foscamHdSetsSubStreamThenStreams() throws Exception {
		int id = camera(2, 2, "", "cgi-bin/CGIStream.cgi?cmd=GetMJStream&usr=admin&pwd=pw");
		view(id, 3);
		framesChange("FULL_" + id);
		assertEquals(1, count("/cgi-bin/CGIProxy.fcgi?cmd=setSubStreamFormat&format=1"));
	}

	@Test
	public void tenvisReadsImagePathFromPage() throws Exception {
		int id = camera(3, 1, "tenvis/snapshot.htm", "");
		view(id, 3);
		framesChange("FULL_" + id);
		assertTrue(count("/tenvis/pic/") >= 2);
		assertEquals(1, awaitMessage(2).arg1);
		assertEquals(1, awaitMessage(3).arg1);
	}

	@Test
	public void ubiquitiLogsInThenSnapshots() throws Exception {
		int id = camera(4, 1, "ubnt/snapshot.jpg", "");
		view(id, 3);
		framesChange("FULL_" + id);
		assertEquals(1, count("/login.cgi"));
		await(() -> count("/ubnt/snapshot.jpg") >= 6);
		assertTrue(openConnections() <= 2);
	}

	@Test
	public void dropcamLogsInThenReadsFullJpeg() throws Exception {
		GetIdKeyUtil.DROPCAM_LOGIN_URL = cam.url() + ":" + cam.httpPort() + "/dropcam/login";
		int id = camera(5, 1, "", "", "URL_FULL_JPEG", cam.url() + ":" + cam.httpPort() + "/dropcam/get_image?uuid=1");
		view(id, 3);
		framesChange("FULL_" + id);
		assertEquals(1, count("/dropcam/login"));
		await(() -> count("/dropcam/get_image") >= 6);
		assertTrue(openConnections() <= 2);
	}

	@Test
	public void widgetShowsFirstCameraEachSecond() throws Exception {
		camera(0, 1, "snapshot.jpg", "");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int widget = widgets.createWidget(SimpleWidgetProvider.class, R.layout.simple_widget);
		ImageView image = widgets.getViewFor(widget).findViewById(R.id.cameraview);
		Supplier<Bitmap> shown = () -> image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
		// the loading picture may come first: after two changes a camera frame shows
		Bitmap a = await(shown);
		Bitmap b = await(() -> shown.get().sameAs(a) ? null : shown.get());
		Bitmap c = await(() -> shown.get().sameAs(b) ? null : shown.get());
		assertEquals(120, c.getWidth());
		assertEquals(80, c.getHeight());
		// removing the widget ends its refresh
		new SimpleWidgetProvider().onDisabled(RuntimeEnvironment.getApplication());
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(e -> e.getClassName().startsWith(SimpleWidgetProvider.class.getName() + "$"))));
	}

	@Test
	public void widgetWithNoCameraStoredKeepsItsLayout() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		assertNotNull(widgets.getViewFor(widgets.createWidget(SimpleWidgetProvider.class, R.layout.simple_widget)).findViewById(R.id.cameraview));
	}

	@Test
	public void failuresInARowEndInReconnect() throws Exception {
		// Mjpeg's snapshot poll gives up on the second failure, GKB's on the fourth
		view(camera(0, 1, "gkb/none.jpg", ""), 3);
		Message reconnect = awaitMessage(4);
		assertEquals(0, reconnect.arg1);
		assertEquals(1, reconnect.arg2);
		assertEquals(2, count("/gkb/none.jpg"));
		messages.clear();
		view(camera(1, 1, "gkb/other.jpg", ""), 3);
		awaitMessage(4);
		assertEquals(4, count("/gkb/other.jpg"));
		// Tenvis's, on the fourth page without an image path
		messages.clear();
		view(camera(3, 1, "snapshot.jpg", ""), 3);
		awaitMessage(4);
	}

	@Test
	public void fallbackChainSecondAddressMjpegJpegThenReconnect() throws Exception {
		int id = camera(0, 1, "snapshot.jpg", "video.mjpg", "URL", "http://127.0.0.2", "SECOND_URL", cam.url(), "NUMS_ADDRESS", 2);
		CameraImageView v = view(id, 3);
		awaitMessage(11);
		framesChange("FULL_" + id);
		assertEquals(cam.url(), v.URL);
		assertEquals(3, v.mCameraInfoView.FLAG_MOTION);
		assertEquals(0, count("/snapshot.jpg"));
		messages.clear();
		cam.stop();
		awaitMessage(4);
		assertEquals(11, messages.get(0).what);
		assertEquals(1, v.mCameraInfoView.FLAG_MOTION);
	}

	@Test
	public void cookieCamerasGetNoPictureWithoutLogin() throws Exception {
		GetIdKeyUtil.DROPCAM_LOGIN_URL = cam.url() + ":" + cam.httpPort() + "/dropcam/login";
		int ubnt = camera(4, 1, "ubnt/snapshot.jpg", "", "PASS", "wrong");
		int drop = camera(5, 1, "", "", "PASS", "wrong", "URL_FULL_JPEG", cam.url() + ":" + cam.httpPort() + "/dropcam/get_image");
		view(ubnt, 3);
		view(drop, 3);
		await(() -> messages.stream().filter(m -> m.what == 4).count() == 2);
		assertEquals(1, count("/ubnt/snapshot.jpg"));
		assertEquals(1, count("/dropcam/get_image"));
		assertNull(Utils.memoryCache.getBitmap("FULL_" + ubnt));
		assertNull(Utils.memoryCache.getBitmap("FULL_" + drop));
	}

	@Test
	public void recordingWritesNumberedJpegsAndFpsIntoNewFolders() throws Exception {
		CameraImageView v = view(camera(0, 2, "", "video.mjpg"), 3);
		awaitMessage(3);
		for (int i = 0; i < 2; i++) {
			File before = v.record_folder;
			v.is_record = true;
			await(() -> v.record_folder != before && new File(v.record_folder, "5.jpg").exists());
			v.stop_record();
			File[] files = v.record_folder.listFiles();
			for (int n = 0; n < files.length - 1; n++) {
				byte[] jpeg = Files.readAllBytes(new File(v.record_folder, n + ".jpg").toPath());
				assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
			}
			int fps = FileTxt.ReadFile(v.record_folder + "/fps.txt");
			assertTrue("fps " + fps, fps >= 3 && fps <= 20);
		}
	}
}
