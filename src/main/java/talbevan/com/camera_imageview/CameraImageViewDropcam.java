/*
 * Shows a camera as a series of single JPEG snapshots fetched again and again from URL_FULL_JPEG,
 * reusing the parent MJPEG view's stream, cache and recording helpers. play() chooses one of two
 * daemon loops from mode_view. The full-view loop can log in once with USER and PASS to get a
 * cookie store, then reads and shows a frame about every 250 ms, records it when asked, and on
 * failure hands off to stop_may_reconnect. The list loop waits according to position, shows a
 * cached image first, and refreshes every few seconds. Both loops share running, pause, instream
 * and cookieStore with the parent.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.GetIdKeyUtil;
import talbevan.com.util.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class CameraImageViewDropcam extends CameraImageViewMjpeg {

    public CameraImageViewDropcam(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraImageViewDropcam(Context context) {
        super(context);
    }

    public CameraImageViewDropcam(Context context, CameraInfo mCameraInfoView1, Handler mHandler, int position, int count_reconnect, int mode_view) {
        super(context, mCameraInfoView1, mHandler, position, count_reconnect, mode_view);
    }

    @Override
    public void play() {
        tried_jpeg = true;
        // mode 4: list view, polls single JPEG snapshots
        pause = mode_view == TYPE_MODE_IN_LIST;
        running = true;
        if (mode_view == TYPE_MODE_IN_LIST) {
            thread_view = new Thread(new LocalThread_ListCamera());
        } else {
            thread_view = new Thread(new LocalThread());
        }
        // A daemon thread does not keep the process alive once other threads end.
        thread_view.setDaemon(true);
        thread_view.start();
    }

    private class LocalThread implements Runnable {
        /**
         * Set only when a stream cannot be opened or a read throws; after the loop it leads to
         * stop_may_reconnect, and only if running is still true.
         */
        boolean do_reconnect = false;

        @Override
        public void run() {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (running) {
                if (pause) {
                    continue;
                }
                if (!running) {
                    break;
                }
                // The login runs lazily and only when both USER and PASS are non-empty; once set,
                // cookieStore is kept for every later snapshot, and while it is null the plain
                // read is used.
                if (cookieStore == null) {
                    if (!mCameraInfoView.USER.equals("") && !"".equals(mCameraInfoView.PASS)) {
                        cookieStore = GetIdKeyUtil.getCookieDropcam(mCameraInfoView.USER, mCameraInfoView.PASS);
                    }
                }
                if (cookieStore != null) {
                    instream = MjpegInputStream.read_http_client(mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS, cookieStore);
                } else {
                    instream = MjpegInputStream.read(mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
                }


                if (instream != null) {
                    if (!running) {
                        break;
                    }

                    try {
                        if (readMjpegBitmap()) {
                            count_frame++;
                            setImage();
                            // Runs once, after the first good frame: it records the start time,
                            // resets count_reconnect, reads the size of the bitmap cached under
                            // KEY_BITMAP and sends messages enabling save and record.
                            if (first_image) {
                                time_start = System.currentTimeMillis();
                                first_image = false;
                                count_reconnect = 0;
                                width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
                                height = Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight();
                                Utils.Log(TAG, "w= " + width + "h= " + height);
                                sendMessage_SaveAble(true);
                                sendMessage_RecordAble(true);
                            }

                            if (is_record) {
                                // ghi fram
                                if (running) {
                                    write_frame();
                                }
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read error ends the loop and asks for a reconnect.
                        do_reconnect = true;
                        break;
                    }
                    // each pass opens a new snapshot stream
                    stop_update();

                    try {
                        // Each pass waits 250 ms plus fetch time, so at most about four snapshots
                        // a second.
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A stream that cannot be opened also ends the loop with a reconnect.
                    do_reconnect = true;
                    break;
                }
            }
            // Closes any stream still open when the loop ends.
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            instream = null;
            if (do_reconnect && running) {
                stop_may_reconnect();
            }
        }
    }


    /**
     * Runs in list mode; it never logs in, so it sends cookieStore only if it is already set.
     */
    class LocalThread_ListCamera implements Runnable {
        boolean first_load = true;

        @Override
        public void run() {
            try {
                Thread.sleep(1000L);
                // Staggers the start by row: position 3 waits 1000 + 600 ms, so list rows do not
                // all fetch at the same moment.
                Thread.sleep((position) * 200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (running) {
                try {
                    // This wait comes before each fetch, and a good fetch adds 3000 ms, so for
                    // position 3 one cycle is about 4.6 s plus fetch time.
                    Thread.sleep(1000L);
                    Thread.sleep((position) * 200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (pause) {
                    continue;
                }
                /*----Lấy ảnh đầu tiên lên*/
                if (first_load) {
                    first_load = false;
                    // Only when no "LIST_" image is cached does it fall back to the cached "FULL_"
                    // image for the same ID.
                    Bitmap bm = Utils.memoryCache.getBitmap("LIST_" + mCameraInfoView.ID);
                    if (bm == null) {
                        bm = Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID);
                        if (bm != null) {
                            setImage(bm);
                        }
                    }

                }

                if (cookieStore != null) {
                    instream = MjpegInputStream.read_http_client(mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS, cookieStore);
                } else {
                    instream = MjpegInputStream.read(mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
                }

                if (instream != null) {
                    try {
                        if (readJpegBitmap()) {
                            // The running check keeps a stopped view from being updated with a
                            // late frame.
                            if (running) {
                                setImage();
                            }
                        }
                    } catch (IOException e) {
                        // A read error here does not end the loop; the next pass tries again.
                        e.printStackTrace();
                    }

                    stop_update();
                    try {
                        Thread.sleep(3000L);
                    } catch (Exception e) {

                    }
                } else {
                    if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
                        // The placeholder is shown only if nothing is cached under KEY_BITMAP, and
                        // it is posted so the view is changed on its UI thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setImageResource(R.drawable.camera_not_available);
                            }
                        });
                    }
                }
            }

            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
