package talbevan.com.camera_imageview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.OnvifRtspDvr;
import talbevan.com.audionew.AudioTalkControlTest;
import standin.StandInCamera;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.Utils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DvrRtspOnvifTest {
	private StandInCamera cam;
	private CameraImageView view;
	private final List<Integer> messages = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};

	@After
	public void end() {
		view.stop();
		cam.stop();
	}

	private CameraImageView play(int type, String pass, String rtsp, int onvif) throws Exception {
		cam = StandInCamera.start("admin", "pw");
		ContentValues cv = new ContentValues();
		cv.put("URL", cam.url());
		cv.put("PORT", type == 6 ? OnvifRtspDvr.dvrPort(cam) : cam.httpPort());
		cv.put("USER", "admin");
		cv.put("PASS", pass);
		cv.put("MODEL_TYPE", type);
		cv.put("CHANNEL", 1);
		cv.put("RTSP_URL", rtsp.replace("PORT", "" + OnvifRtspDvr.rtspPort(cam)));
		cv.put("IS_ONVIF", onvif);
		int id = (int) Utils.dbHelperCameraList.getWritableDatabase().insert("cameras", null, cv);
		view = CameraFactory.creat(RuntimeEnvironment.getApplication(), new CameraInfo(id), handler, 0, 1, 3);
		return view;
	}

	private <T> T await(Supplier<T> value) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = value.get();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
		}
		throw new AssertionError("timed out");
	}

	/** Two different frames arrive in the cache; the last is returned. */
	private Bitmap frames() throws InterruptedException {
		Bitmap first = await(() -> Utils.memoryCache.getBitmap(view.KEY_BITMAP));
		return await(() -> {
			Bitmap b = Utils.memoryCache.getBitmap(view.KEY_BITMAP);
			return b.sameAs(first) ? null : b;
		});
	}

	@Test
	public void dvrLiveViewShowsFramesAfterLogin() throws Exception {
		play(6, "pw", "", 0);
		Bitmap frame = frames();
		assertEquals(320, frame.getWidth());
		// the stand-in's picture is red, not blue, in its first two seconds
		assertTrue(Color.red(frame.getPixel(10, 10)) > Color.blue(frame.getPixel(10, 10)));
		assertTrue(cam.commands.contains("OWSP login admin channel 1 123456 Android accepted"));
		await(() -> messages.contains(2) && messages.contains(3));
	}

	@Test
	public void dvrThatRefusesLoginAsksForReconnect() throws Exception {
		play(6, "wrong", "", 0);
		await(() -> messages.contains(4));
		assertNull(Utils.memoryCache.getBitmap(view.KEY_BITMAP));
		assertTrue(cam.commands.contains("OWSP login admin channel 1 123456 Android refused"));
	}

	@Test
	@Config(shadows = AudioTalkControlTest.TrackShadow.class)
	public void rtspLiveViewPlaysStreamWithItsSound() throws Exception {
		AudioTalkControlTest.TrackShadow.samples.clear();
		CameraImageViewFFmpeg v = (CameraImageViewFFmpeg) play(99, "pw", "rtsp://admin:pw@127.0.0.1:PORT/stream1", 0);
		assertEquals(240, frames().getHeight());
		assertEquals(320, v.width);
		assertEquals(10, v.get_frame_rate());
		assertEquals(999, v.mCameraInfoView.AUDIO_ID);
		// listening: the stand-in's 440 Hz tone of amplitude 8000 reaches the AudioTrack
		v.start_audio();
		List<Short> pcm = AudioTalkControlTest.TrackShadow.samples;
		await(() -> pcm.size() > 1600);
		assertEquals(8000, pcm.stream().mapToInt(Math::abs).max().getAsInt(), 500);
		v.stop_audio();
		int heard = pcm.size();
		Thread.sleep(500);
		assertTrue(pcm.size() - heard <= 800);
	}

	@Test
	public void rtspCameraThatRefusesLoginAsksForReconnect() throws Exception {
		play(99, "pw", "rtsp://admin:wrong@127.0.0.1:PORT/stream1", 0);
		await(() -> messages.contains(4));
		assertTrue(cam.commands.contains("RTSP DESCRIBE /stream1"));
		assertNull(Utils.memoryCache.getBitmap(view.KEY_BITMAP));
	}

	@Test
	public void onvifDiscoveryStoresSecondProfilesUriAndPlaysIt() throws Exception {
		play(99, "pw", "", 1);
		assertEquals(176, frames().getWidth());
		String uri = "rtsp://admin:pw@127.0.0.1:" + OnvifRtspDvr.rtspPort(cam) + "/stream2";
		assertEquals(uri, new CameraInfo(view.mCameraInfoView.ID).RTSP_URL);
		assertTrue(cam.commands.contains("ONVIF GetStreamUri profile_2"));
	}

	@Test
	public void onvifDiscoveryThatFindsNoStreamAsksForReconnectOncePerTry() throws Exception {
		// full view: the first try and the second, with no player opened on an empty URL
		play(99, "wrong", "", 1);
		await(() -> messages.size() >= 2);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(4, 4), messages);
		// a list tile, which has no player, does the same
		view.stop();
		messages.clear();
		view = CameraFactory.creat(RuntimeEnvironment.getApplication(), view.mCameraInfoView, handler, 0, 1, CameraImageView.TYPE_MODE_IN_LIST);
		await(() -> messages.size() >= 2);
		assertEquals(List.of(4, 4), messages);
	}
}
