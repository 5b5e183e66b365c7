package talbevan.com.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import libs.ipcam.cameraapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.OnvifRtspDvr;
import standin.StandInCamera;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.util.GetIdKeyUtil;
import talbevan.com.util.Utils;

/**
 * Starts the app under Robolectric, its host here: the stand-in camera, a database seeded with one
 * camera per kind that the stand-in plays, and the launcher CameraList; after some seconds
 * (-Dapp.seconds, default 10) it prints each tile and whether it shows a frame, and saves the
 * screen to target/app.png. As the views' own code goes, RTSP tiles only mirror the live view's
 * frame and Ubiquiti and Dropcam tiles never log in, so these show no frame here. Not a test
 * (surefire skips it unless named):
 * mvn -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppRun {

    /** Inserts a camera on the stand-in's HTTP port; cols are column and value pairs. */
    static int camera(StandInCamera cam, String name, int model_type, Object... cols) {
        ContentValues cv = new ContentValues();
        cv.put("NAME", name);
        cv.put("URL", cam.url());
        cv.put("PORT", cam.httpPort());
        cv.put("USER", cam.user);
        cv.put("PASS", cam.pass);
        cv.put("MODEL_TYPE", model_type);
        for (int i = 0; i < cols.length; i += 2) cv.put((String) cols[i], String.valueOf(cols[i + 1]));
        return (int) Utils.dbHelperCameraList.getWritableDatabase().insert("cameras", null, cv);
    }

    /** Runs the main looper until done (true) or the seconds are over (false). */
    static boolean idleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The camera view of tile i of the list. */
    static CameraImageView tile(CameraList list, int i) {
        View row = ((ViewGroup) list.findViewById(R.id.list_tiles)).getChildAt(i);
        return (CameraImageView) ((ViewGroup) row.findViewById(R.id.frame_tile)).getChildAt(0);
    }

    @Test
    public void run() throws Exception {
        StandInCamera cam = StandInCamera.start("admin", "admin");
        String base = cam.url() + ":" + cam.httpPort();
        GetIdKeyUtil.DROPCAM_LOGIN_URL = base + "/dropcam/login";
        camera(cam, "JPEG snapshots", 0, "FLAG_MOTION", 1, "MOTION_JPEG", "snapshot.jpg");
        camera(cam, "MJPEG stream", 0, "FLAG_MOTION", 2, "MOTION_MJPEG", "video.mjpg");
        camera(cam, "GKB", 1, "FLAG_MOTION", 1, "MOTION_JPEG", "gkb/snapshot.jpg");
        camera(cam, "Foscam HD", 2, "FLAG_MOTION", 1, "MOTION_JPEG", "cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr=admin&pwd=admin");
        camera(cam, "Tenvis", 3, "MOTION_JPEG", "tenvis/snapshot.htm");
        camera(cam, "Ubiquiti", 4, "MOTION_JPEG", "ubnt/snapshot.jpg");
        camera(cam, "Dropcam", 5, "URL_FULL_JPEG", base + "/dropcam/get_image");
        camera(cam, "DVR", 6, "PORT", OnvifRtspDvr.dvrPort(cam));
        camera(cam, "RTSP", 99, "RTSP_URL", "rtsp://admin:admin@127.0.0.1:" + OnvifRtspDvr.rtspPort(cam) + "/stream1");
        camera(cam, "ONVIF", 99, "IS_ONVIF", 1);

        ActivityController<CameraList> controller = Robolectric.buildActivity(CameraList.class).setup();
        CameraList list = controller.get();
        idleUntil(() -> false, Integer.getInteger("app.seconds", 10));
        ViewGroup tiles = list.findViewById(R.id.list_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            CameraImageView view = tile(list, i);
            Bitmap frame = Utils.memoryCache.getBitmap(view.KEY_BITMAP);
            System.out.println(((TextView) tiles.getChildAt(i).findViewById(R.id.txt_camera_name)).getText() + ": "
                    + (frame == null ? "no frame" : "frame " + frame.getWidth() + "x" + frame.getHeight()));
        }
        View screen = list.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(Paths.get("target", "app.png"), png.toByteArray());
        System.out.println("screen saved to target/app.png");
        controller.pause().stop().destroy();
        cam.stop();
    }
}
