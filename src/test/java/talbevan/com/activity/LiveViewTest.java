package talbevan.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import libs.ipcam.cameraapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AudioTalkPtz;
import standin.StandInCamera;
import talbevan.com.camera_imageview.CameraImageView;

/** The live view of one camera and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    private StandInCamera cam;

    @Before
    public void setUp() throws Exception {
        cam = StandInCamera.start("admin", "admin");
    }

    @After
    public void tearDown() {
        cam.stop();
    }

    private ActivityController<LiveView> open(int id) {
        return Robolectric.buildActivity(LiveView.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveView.class).putExtra("camera_id", id)).setup();
    }

    private static CameraImageView view(LiveView a) {
        return (CameraImageView) ((FrameLayout) a.findViewById(R.id.frame_view)).getChildAt(0);
    }

    @Test
    public void buttonsDoTheirJobsAgainstTheStandIn() throws Exception {
        ActivityController<LiveView> c = open(AppRun.camera(cam, "Hall", 0, "FLAG_MOTION", 2, "MOTION_MJPEG", "video.mjpg",
                "AUDIO_ID", 2, "AUDIO_URL", AudioTalkPtz.AUDIO_PATH, "PTZ_UP", AudioTalkPtz.PTZ_PATH + "?move=up"));
        LiveView a = c.get();
        View snap = a.findViewById(R.id.btn_snapshot), record = a.findViewById(R.id.btn_record);
        assertTrue(AppRun.idleUntil(() -> snap.isEnabled() && record.isEnabled(), 20));
        assertEquals(View.GONE, a.findViewById(R.id.btn_ptz_down).getVisibility());
        CameraImageView view = view(a);

        view.file_image.delete();
        snap.performClick();
        assertTrue(view.file_image.length() > 0);

        record.performClick();
        int frames = view.count_frame;
        assertTrue(AppRun.idleUntil(() -> view.count_frame > frames + 5, 10));
        record.performClick();
        assertFalse(view.is_record);
        assertTrue(new File(view.record_folder, "0.jpg").exists() && new File(view.record_folder, "fps.txt").exists());
        a.findViewById(R.id.btn_right).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewRecord.class.getName(), play.getComponent().getClassName());
        assertEquals(view.record_folder.getAbsolutePath(), play.getStringExtra("file_name"));

        a.findViewById(R.id.btn_ptz_up).performClick();
        a.findViewById(R.id.btn_listen).performClick();
        a.findViewById(R.id.btn_talk).performClick();
        TextView status = a.findViewById(R.id.txt_status);
        assertTrue(AppRun.idleUntil(() -> "Up".equals(status.getText().toString()) && cam.talkAudio.size() > 0
                && cam.commands.contains("/" + AudioTalkPtz.AUDIO_PATH), 20));
        assertTrue(cam.commands.contains("/ptz.cgi?move=up"));

        c.pause().stop().destroy();
        assertFalse(view.running);
    }

    @Test
    public void reconnectRemakesTheView_secondAddressIsShown_extrasHidden() throws Exception {
        ActivityController<LiveView> c = open(AppRun.camera(cam, "Gate", 0, "FLAG_MOTION", 1, "MOTION_JPEG", "snapshot.jpg"));
        LiveView a = c.get();
        for (int id : new int[]{R.id.btn_listen, R.id.btn_talk, R.id.btn_ptz_up, R.id.btn_ptz_right})
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        CameraImageView old = view(a);
        old.handler.sendEmptyMessage(11);
        old.handler.obtainMessage(4, 0, old.count_reconnect).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.live_second_address), ((TextView) a.findViewById(R.id.txt_status)).getText().toString());
        assertNotSame(old, view(a));
        assertFalse(old.running);
        assertEquals(old.count_reconnect + 1, view(a).count_reconnect);
        c.pause().stop().destroy();
    }
}
