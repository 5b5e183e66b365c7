package talbevan.com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import libs.ipcam.cameraapp.R;
import talbevan.com.util.FileTxt;

@RunWith(RobolectricTestRunner.class)
public class ViewRecordTest {
	private ActivityController<ViewRecord> controller;
	private ViewRecord activity;

	/** A recording as the live view writes it: numbered JPEG frames (frame i is 16+i wide) and fps.txt. */
	private ViewRecord play(int frames, int fps) throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec");
		folder.mkdirs();
		for (int i = 0; i < frames; i++)
			ImageIO.write(new BufferedImage(16 + i, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, i + ".jpg"));
		FileTxt.WriteFile(folder + "/fps.txt", fps);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewRecord.class)
				.putExtra("file_name", folder.getAbsolutePath());
		controller = Robolectric.buildActivity(ViewRecord.class, intent).setup();
		return activity = controller.get();
	}

	private int frame() {
		shadowOf(Looper.getMainLooper()).idle();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view_record)).getDrawable();
		return shown == null ? -1 : shown.getBitmap().getWidth() - 16;
	}

	private SeekBar seek() {
		return activity.findViewById(R.id.progressVideo);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void back() {
		activity.findViewById(R.id.btn_left).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playsFramesInOrderPausesOnLastAndRestartsFromZero() throws Exception {
		long begin = System.currentTimeMillis();
		play(6, 20);
		List<Integer> shown = new ArrayList<>();
		long first = 0;
		while (!text(R.id.txt_stop_video).equals(activity.getString(R.string.play))) {
			int f = frame();
			if (f >= 0 && (shown.isEmpty() || shown.get(shown.size() - 1) != f)) {
				assertEquals(seek().getProgress(), f);
				shown.add(f);
				if (first == 0) first = System.currentTimeMillis();
			}
			assertTrue(System.currentTimeMillis() - begin < 15000);
			Thread.sleep(10);
		}
		assertTrue(System.currentTimeMillis() - begin >= 5 * 45);
		// each frame shows once: 5 steps of 50 ms, where showing each twice takes 500
		assertTrue(System.currentTimeMillis() - first < 400);
		assertEquals(5, frame());
		for (int i = 1; i < shown.size(); i++)
			assertTrue(shown.toString(), shown.get(i) > shown.get(i - 1));

		activity.findViewById(R.id.txt_stop_video).performClick();
		assertEquals(activity.getString(R.string.pause), text(R.id.txt_stop_video));
		while (frame() != 0) {
			assertTrue(System.currentTimeMillis() - begin < 15000);
			Thread.sleep(10);
		}
		back();
	}

	@Test
	public void pauseDoubleSpeedAndSeek() throws Exception {
		play(30, 4);
		activity.findViewById(R.id.txt_stop_video).performClick();
		assertEquals(activity.getString(R.string.play), text(R.id.txt_stop_video));
		Thread.sleep(600);
		int paused = frame();
		Thread.sleep(600);
		assertEquals(paused, frame());

		// a user's seek
		ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, seek(), "setProgressInternal",
				ClassParameter.from(int.class, 10), ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
		assertEquals(10, frame());
		activity.findViewById(R.id.txt_stop_video).performClick();
		assertEquals(activity.getString(R.string.pause), text(R.id.txt_stop_video));
		activity.findViewById(R.id.txt_double_speed).performClick();
		assertEquals("1X", text(R.id.txt_double_speed));
		Thread.sleep(1000);
		int fast = frame();
		assertTrue("2X from 10: " + fast, fast >= 16);

		activity.findViewById(R.id.txt_double_speed).performClick();
		assertEquals("2X", text(R.id.txt_double_speed));
		int from = frame();
		Thread.sleep(1000);
		assertTrue("1X from " + from, frame() - from <= 5);
		back();
	}

	@Test
	public void leavingWithoutBackEndsThePlayThread() throws Exception {
		play(30, 10);
		controller.pause().stop().destroy();
		for (long end = System.currentTimeMillis() + 5000; Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().startsWith(ViewRecord.class.getName() + "$")));
				Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end);
	}
}
