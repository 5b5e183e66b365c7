/*
 * Shows camera images by opening URL_JPEG for each snapshot, through an HTTP client with a cookie
 * store when one exists, otherwise with plain user and password. play() starts either a list-mode
 * refresher or a full-view loop on a daemon thread; both use the inherited instream, cookieStore,
 * running and pause fields. The full-view loop fetches the cookie store once a user name is set,
 * reads a snapshot roughly every 250 ms, and on any open or read failure stops and asks for a
 * reconnect. Each decoded frame goes into Utils.memoryCache under KEY_BITMAP.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.GetIdKeyUtil;
import talbevan.com.util.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class CameraImageViewUbiquiti extends CameraImageViewMjpeg {
    public CameraImageViewUbiquiti(Context context, CameraInfo mCameraInfo, Handler mHandler, int position, int count_reconnect, int mode_view) {
        super(context, mCameraInfo, mHandler, position, count_reconnect, mode_view);
    }

    public CameraImageViewUbiquiti(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraImageViewUbiquiti(Context context) {
        super(context);
    }

    @Override
    public void play() {
        set_url();
        tried_jpeg = true;
        // mode 4 shows the camera in the camera list
        this.pause = this.mode_view == TYPE_MODE_IN_LIST;
        // In list mode pause starts true, so that loop idles until pause is cleared; running is
        // set before the thread starts so its loop condition holds.
        this.running = true;
        if (this.mode_view == TYPE_MODE_IN_LIST) {
            thread_view = new Thread(new LocalThread_ListCamera());
        } else {
            thread_view = new Thread(new LocalThread());
        }
        thread_view.setDaemon(true);
        thread_view.start();
    }
    
    /**
     * List-mode refresher: one snapshot per pass, then the stream is released and the thread
     * waits; failures only show a placeholder.
     */
    class LocalThread_ListCamera implements Runnable {
        private boolean first_load = true;
        @Override
        public void run() {
            
            try {
                // Staggered by list position, e.g. position 2 waits 1400 ms, both before the first
                // pass and on every pass.
                Thread.sleep(position *200 + 1000);
            } catch (InterruptedException e) {e.printStackTrace();}
            
            while (running){
                
                try {
                    Thread.sleep(position *200 + 1000);
                } catch (InterruptedException e) {e.printStackTrace();}
            
                if (pause) continue;
           
                if (first_load) {
                    if (Utils.memoryCache.getBitmap("LIST_" + mCameraInfoView.ID) == null && Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID) != null) {
                        setImage(Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID));
                    }
                    first_load = false;
                }

                // This loop never fetches a cookie store itself; it uses one only if the full-view
                // loop already set it.
                if (cookieStore != null) {
                    instream = MjpegInputStream.read_http_client(URL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS,cookieStore);
                } else {
                    instream = MjpegInputStream.read(URL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
                }

                if (instream != null){
    
                    try {
                        if (readJpegBitmap() && running) {
                            setImage();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
    
                    // Releases the snapshot stream before the three-second wait.
                    stop_update();
    
                    try {
                        Thread.sleep(3000);
                     } catch (Exception e) {
    
                     }
                } else {
    
                    // The placeholder is set only when no frame is cached, and post runs it on the
                    // UI thread.
                    if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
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

    /**
     * Full-view loop: one new snapshot stream per pass, closed after reading, with do_reconnect
     * marking a failure exit.
     */
    private class LocalThread implements Runnable {
        private boolean do_reconnect = false;

        @Override
        public void run() {
            try {
                // One second's wait before the first request.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (running) {
                if (!pause) {
                    if (!running) break;

                    Utils.Log(URL_JPEG);
                    // The cookie store is requested only when a user name is set; a null result
                    // leaves it null, so the request is repeated on the next pass.
                    if (cookieStore == null && !mCameraInfoView.USER.equals("")) {
                        cookieStore = GetIdKeyUtil.getCookieUbiquiti(
                                mCameraInfoView.URL + ":" + mCameraInfoView.PORT, mCameraInfoView.USER,
                                mCameraInfoView.PASS);
                    }

                    if (cookieStore != null) {
                        instream = MjpegInputStream.read_http_client(URL_JPEG, mCameraInfoView.USER,
                                mCameraInfoView.PASS, cookieStore);
                    } else {
                        instream = MjpegInputStream.read(URL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
                    }
                    // Unlike the list loop, a single failed open ends this loop and leads to a
                    // reconnect.
                    if (instream == null) {
                        do_reconnect = true;
                        break;
                    }
                    
                    if (!running) break;
                    try {
                        // A false read only skips showing the frame; it is not counted as a
                        // failure.
                        if (readJpegBitmap()) {
                            count_frame++;
                            setImage();

                            // On the first frame the reconnect counter is reset, the frame size is
                            // taken from the cached bitmap, and saving and recording are enabled.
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

                            if (is_record && running) {
                                write_frame();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read error ends the loop and leads to a reconnect.
                        do_reconnect = true;
                        break;
                    }
                    // each pass opens a new snapshot stream
                    stop_update();
                    try {
                        // With 250 ms between snapshots, at most about four frames a second are
                        // shown, fewer when reads are slow.
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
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
            instream = null;
            // Reconnects only when a failure ended the loop and the view was not stopped from
            // outside.
            if (do_reconnect && running)
                stop_may_reconnect();
        }
    }
}
