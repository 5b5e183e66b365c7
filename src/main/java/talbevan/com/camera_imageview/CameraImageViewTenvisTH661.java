/*
 * Shows still images from a camera whose snapshot address must first be looked up. get_url fetches
 * the page at URL_JPEG, cuts the image path out of its text and prefixes the camera's address and
 * port, and each worker thread then opens that URL with MjpegInputStream and decodes one JPEG.
 * play() starts one of two daemon runnables chosen by mode_view: a slow list-mode refresher, or a
 * continuous loop that records frames and asks for a reconnect after repeated failures. Both share
 * the instream field and sample_size_bitmap, and each decoded frame goes into Utils.memoryCache
 * under KEY_BITMAP.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.NetworkUtils;
import talbevan.com.util.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class CameraImageViewTenvisTH661 extends CameraImageViewMjpeg{
    /**
     * Stream opened by whichever worker is running; the full-view loop sets it back to null after
     * every frame, which check_null_inputstream reports.
     */
    private MjpegInputStream instream = null;
    /**
     * -1 means no decode sample size is known yet; after the first good frame it holds the
     * stream's value, and each new stream is given it before reading.
     */
    private int sample_size_bitmap = -1;
    public CameraImageViewTenvisTH661(Context context, CameraInfo mCameraInfo, Handler mHandler, int position, int count_reconnect, int mode_view) {
        super(context, mCameraInfo, mHandler, position, count_reconnect, mode_view);
    }
    
    @Override
    public boolean check_null_inputstream() {
        // True between frames in the full-view loop as well as before the first open, because that
        // loop nulls instream after each pass.
        return this.instream == null;
    }

    @Override
    public void play() {
        // Runs before the thread is created, so any URL fields it sets are ready when get_url
        // first runs.
        set_url();
        // mode 4 shows the camera in the camera list
        if (this.mode_view == TYPE_MODE_IN_LIST) {
            this.thread_view = new Thread(new LocalThread_ListCamera_TenvisTH661());
        } else {
            tried_jpeg = true;
            this.thread_view = new Thread(new LocalThread_Jpeg_TH661());
        }
        // A daemon thread does not keep the process alive once the app's other threads end.
        this.thread_view.setDaemon(true);
        this.thread_view.start();
    }
    

    @Override
    protected boolean readJpegBitmap() throws IOException {
        // The argument passed to readJpegStream depends on the mode: 2 for mode 3, 4 in the list,
        // 3 otherwise; the loops treat a false result as a failed frame.
        switch (this.mode_view) {
            case 3:
                return Utils.memoryCache.putBitmap(KEY_BITMAP, this.instream.readJpegStream(2));
            case TYPE_MODE_IN_LIST:
                return Utils.memoryCache.putBitmap(KEY_BITMAP, this.instream.readJpegStream(4));
            default:
                return Utils.memoryCache.putBitmap(KEY_BITMAP, this.instream.readJpegStream(3));
        }
    }
    
    private String get_url() {
        String url_ = "";
        try {
            // A null response makes trim() throw, and the catch turns that into a null result.
            url_ = NetworkUtils.get_string_from_conection_http(this.URL_JPEG, this.mCameraInfoView.USER, this.mCameraInfoView.PASS).trim();
        } catch (NullPointerException e) {
            return null;
        }
        if (url_ ==  null) return null;
        // Both markers must be present, with "path=" first, or the page holds no path.
        try {
            // Example: for page text containing path="/snap/a.jpg", the start index skips the five
            // characters of path= plus the quote, and the end index keeps .jpg, giving
            // /snap/a.jpg; a missing marker gives index -1 and an out-of-range substring, so null.
            url_ = url_.substring(url_.indexOf("path=") + 6, url_.indexOf(".jpg") + 4 );
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        // Result is URL + ":" + PORT + path, so the path must begin with a slash.
        return this.mCameraInfoView.URL +":"+this.mCameraInfoView.PORT+url_;
    }
    
    @Override
    public void stop_may_reconnect() {
        // Clearing running ends whichever loop is active; in mode 3 the save and record actions
        // are turned off before the reconnect message goes out.
        this.running = false;
        this.pause = true;
        
        if (this.mode_view == 3) {
            this.sendMessage_SaveAble(false);
            this.sendMessage_RecordAble(false);
        }
        sendMessage_reconnect();
    }
    
    /**
     * List-mode refresher: every few seconds it resolves the snapshot URL, reads one frame and
     * closes the stream; it never asks for a reconnect.
     */
    class LocalThread_ListCamera_TenvisTH661 implements Runnable {
        private boolean first_load = true;
        @Override
        public void run() {
            
            while (running){
                Utils.Log("LocalThread_ListCamera_TenvisTH661", "LocalThread_ListCamera_TenvisTH661");
                String url = get_url();
                if (url == null) {
                    try {
                        // Staggered by list position so items do not poll at once, e.g. position 0
                        // waits 500 ms and position 3 waits 1100 ms.
                        Thread.sleep(position *200 + 500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                    
                try {
                    Thread.sleep(position *200 +500);
                } catch (InterruptedException e1) {e1.printStackTrace();}
            
                // While paused the snapshot URL is still fetched each pass, but no image is read.
                if (pause) continue;
           
                if (first_load) {
                    // On the first pass, if there is no list thumbnail yet but a full-view frame
                    // is cached, that frame is shown meanwhile.
                    if (Utils.memoryCache.getBitmap("LIST_" + mCameraInfoView.ID) == null
                            &&
                            Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID) != null) {
                        setImage(Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID));
                    }
                    first_load = false;
                }
                // No cookie store is used for this camera.
                instream = MjpegInputStream.read_http_client( url, mCameraInfoView.USER, mCameraInfoView.PASS, null); 
                if (instream != null) {
                    if (sample_size_bitmap != -1) {
                        instream.set_sample_size(sample_size_bitmap);
                    }
                    try {
                        if (readJpegBitmap() && running) {
                            // Keeps the sample size of a good frame so the next stream decodes the
                            // same way.
                            sample_size_bitmap = instream.get_sample_size();
                            setImage();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
    
                    // this class's own stream: stop_update closes only the inherited one
                    try { instream.close(); } catch (IOException e) { e.printStackTrace(); }
    
                    try {
                        // About three seconds between list refreshes, on top of the staggered
                        // wait.
                        Thread.sleep(3000);
                     } catch (Exception e) {
    
                     }
                } else { 
                    // The placeholder is set only when nothing is cached, and post runs it on the
                    // view's UI thread.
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
	 * Full-view loop; nums_try counts consecutive failures (no URL, no stream, false read or
	 * IOException) and resets only when a frame is read; the fourth failure in a row, when
	 * nums_try is already 3, ends the loop with do_reconnect set.
	 */
	class LocalThread_Jpeg_TH661 implements Runnable {
        private boolean first_image = true;
        private int nums_try = 0;
        private boolean do_reconnect = false;
        @Override
        public void run() {
    
            while (running) {
                String url = get_url();
                if (url == null) {
                    Utils.Log("url", "null");
                    // No delay here, so a missing URL is retried at once until the limit is
                    // reached.
                    if (nums_try++ > 2) {
                        do_reconnect = true;
                        break;
                    }
                    continue;
                }
                instream = MjpegInputStream.read_http_client( url, mCameraInfoView.USER, mCameraInfoView.PASS, null);
                Utils.Log("url", url);
                                
                if (instream != null) {
                    if (sample_size_bitmap != -1) {
                        instream.set_sample_size(sample_size_bitmap);
                    }
                    // Rechecked after the open because the view may have been stopped while
                    // connecting.
                    if (!running) break;
                    try {
                        if (readJpegBitmap()) {
                            nums_try = 0;
                            // On the first frame the sample size (1 if no stream) and the frame's
                            // width and height are taken from the cached bitmap before it is
                            // shown.
                            if (first_image) {
                                count_reconnect = 0;
                                if (instream != null) sample_size_bitmap = instream.get_sample_size();
                                else sample_size_bitmap = 1;
                                width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
                                height = Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight();
                            }
                            count_frame++;
                            setImage();
                            
                            if (first_image) {
                                time_start = System.currentTimeMillis();
                                first_image = false;
                                count_reconnect = 0;
                                
                                if (instream != null) sample_size_bitmap = instream.get_sample_size();
                                else sample_size_bitmap = 1;
                                
                                width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
                                height = Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight();
                                // Recording and saving are offered only once a first frame exists.
                                sendMessage_RecordAble(true);
                                sendMessage_SaveAble(true);
                            }
                            // Each shown frame is also written while recording is on.
                            if (is_record && running) {
                                write_frame();
                            }
                        } else {
                            Utils.Log(TAG,"nums_try "+nums_try);
                            if (nums_try++ > 2) {
                                do_reconnect = true;
                               break;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Utils.Log(TAG,"nums_try "+nums_try);
                        if (nums_try++ > 2) {
                          do_reconnect = true;
                          Utils.Log("2","2");
                          break;
                        }
                    }
                } else {
                    Utils.Log(TAG,"nums_try "+nums_try);
                    if (nums_try++ > 2) {
                        do_reconnect = true;
                        Utils.Log("3","3");
                        break;
                    }
                    continue;
                }
                // A new stream is opened for every frame, so the one just read is closed here.
                if (instream != null) {
                    try {
                        instream.close();
                        Utils.Log(TAG, "close stream");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                instream = null;
            }
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            instream = null;
            // A reconnect is requested only when failures ended the loop, not when running was
            // cleared from outside.
            if (do_reconnect && running) stop_may_reconnect();
        }
    }

}
