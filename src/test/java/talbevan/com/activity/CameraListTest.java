package talbevan.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import libs.ipcam.cameraapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInCamera;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.util.Utils;

/** The launcher list of camera tiles. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    private StandInCamera cam;

    @Before
    public void setUp() throws Exception {
        cam = StandInCamera.start("admin", "admin");
    }

    @After
    public void tearDown() {
        cam.stop();
    }

    @Test
    public void tilesShowFrames_tapOpensLiveView_reconnectRemakesTile() throws Exception {
        int jpeg = AppRun.camera(cam, "Porch", 0, "FLAG_MOTION", 1, "MOTION_JPEG", "snapshot.jpg");
        // a GKB view starts paused in the list: only onResume sets it going
        int gkb = AppRun.camera(cam, "Yard", 1, "FLAG_MOTION", 1, "MOTION_JPEG", "gkb/snapshot.jpg");
        ActivityController<CameraList> c = Robolectric.buildActivity(CameraList.class).setup();
        CameraList list = c.get();
        assertTrue(AppRun.idleUntil(() -> Utils.memoryCache.getBitmap("LIST_" + jpeg) != null
                && Utils.memoryCache.getBitmap("LIST_" + gkb) != null, 20));
        ViewGroup row = (ViewGroup) ((ViewGroup) list.findViewById(R.id.list_tiles)).getChildAt(1);
        assertEquals("Yard", ((TextView) row.findViewById(R.id.txt_camera_name)).getText().toString());

        row.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(LiveView.class.getName(), next.getComponent().getClassName());
        assertEquals(gkb, next.getIntExtra("camera_id", 0));

        list.findViewById(R.id.btn_right).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(AddEditGroup.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("Edit", true));
        // with a group stored, the button lists "New group" and the groups; a group opens edit mode
        int group = AddEditGroupTest.group("Outside", jpeg);
        list.findViewById(R.id.btn_right).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        next = shadowOf(list).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("Edit", false));
        assertEquals(group, next.getIntExtra("Group_id", 0));

        CameraImageView old = AppRun.tile(list, 1);
        old.handler.obtainMessage(4, 1, old.count_reconnect).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        CameraImageView remade = AppRun.tile(list, 1);
        assertNotSame(old, remade);
        assertFalse(old.running);
        assertEquals(old.count_reconnect + 1, remade.count_reconnect);

        c.pause();
        assertTrue(AppRun.tile(list, 0).pause && remade.pause);
        c.stop().destroy();
        assertFalse(AppRun.tile(list, 0).running || remade.running);
    }
}
