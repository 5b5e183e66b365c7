/*
 * Shows a live H.264 stream from a DVR channel. A background thread connects a TCP client and
 * sends a login package built from the camera's user, password and channel. It then parses OWSP
 * packages from the returned stream and feeds TLVs of type 100 and 102 to a native decoder.
 * Decoded ARGB frames are stored in the shared memory cache under KEY_BITMAP and shown with
 * setImage. In full view, LocalThread_DVR decodes continuously, records when recording is on, and
 * calls stop_may_reconnect on failure. In list mode, LocalThread_ListCamera repeatedly connects,
 * decodes until one frame is shown, disconnects and sleeps, which yields a periodically refreshed
 * thumbnail.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.DVRMobilePort.OwspPackage;
import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.DVRMobilePort.TCPSocketClient;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.nativelibs.H264Decoder;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import libs.ipcam.cameraapp.R;

public class CameraImageViewDVR extends CameraImageView {

    /**
     * Assigned only by the full constructor; the two view-inflation constructors leave it and the
     * decoder unset.
     */
    private TCPSocketClient client;
    private H264Decoder decoder;
    /**
     * Set from client.receive() after login and read by the package parser in both threads.
     */
    private InputStream inputStream;

    @Override
    public void play() {

        // List mode starts paused, so the list thread's loop skips connecting until pause is set
        // false.
        pause = false;

        if (mode_view == TYPE_MODE_IN_LIST) {
            pause = true;
        }

        running = true;

        if (mode_view == TYPE_MODE_IN_LIST) {

            thread_view = new Thread(new LocalThread_ListCamera());

        } else {

            thread_view = new Thread(new LocalThread_DVR());
        }

        // As a daemon thread, the viewer does not keep the process alive.
        thread_view.setDaemon(true);
        thread_view.start();

    }

    public CameraImageViewDVR(Context context, CameraInfo info,
                              Handler mHandler, int position, int count_reconnect, int mode_view) {

        super(context, info, mHandler, position, count_reconnect, mode_view);

        client = new TCPSocketClient();

        decoder = new H264Decoder(2);

        // play() starts the thread at once, so client and decoder must be assigned before this
        // call.
        play();

    }

    public CameraImageViewDVR(Context context, AttributeSet ats) {

        super(context, ats);
    }

    public CameraImageViewDVR(Context context) {

        super(context);
    }

    private class LocalThread_DVR implements Runnable {
        public void run() {

            first_image = true;

            try {

                // Waits one second before connecting; an interruption is only logged and the
                // connection goes ahead.
                Thread.sleep(1000);

            } catch (InterruptedException e1) {

                e1.printStackTrace();
            }

            try {

                client.connect(mCameraInfoView);

                OwspPackage temp = new OwspPackage();
                byte[] frame;
                frame = temp.composeLoginPackage(mCameraInfoView.USER,
                        mCameraInfoView.PASS, (byte) mCameraInfoView.CHANNEL,
                        "123456", "Android");
                client.send(frame);

                inputStream = client.receive();

                if (inputStream == null && running) {

                    stop_may_reconnect();
                }

            } catch (IOException | SocketException e) {
                e.printStackTrace();
                if (running) {

                    stop_may_reconnect();
                }

                // Returns after requesting a reconnect so no parsing is attempted on a failed
                // connection.
                return;
            } catch (Exception e) {

                if (running) {

                    stop_may_reconnect();
                }
                return;
            }

            try {

                Thread.sleep(1000);

            } catch (InterruptedException e1) {

                e1.printStackTrace();
            }

            OwspPackage owsp = new OwspPackage();
            short tlv;
            List<OwspPackage.TLV> mListTlv;

            {

                // Parsing continues while running; a null package list ends the loop.
                while (running) {
                    try {
                        mListTlv = owsp.parseOwspPackage(inputStream);
                        if (mListTlv != null) {

                            for (int i = 0; i < mListTlv.size(); i++) {

                                tlv = mListTlv.get(i).header.tlv_type;
                                // Skip these TLV types; only types 100 and 102 carry frames to decode
                                if (tlv == 42
                                        || tlv == 52
                                        || tlv == 65) {

                                } else {

                                    // TLV types other than 100 and 102 fall through the switch and
                                    // are ignored.
                                    switch (tlv) {

                                        case 100: {
                                            decode_frame(mListTlv.get(i));
                                            break;
                                        }
                                        case 102: {

                                            decode_frame(mListTlv.get(i));

                                            break;
                                        }
                                    }

                                }

                            }

                        } else {

                            break;
                        }

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        stop_may_reconnect();

                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                        stop_may_reconnect();

                        break;
                    } catch (SocketException e) {
                        e.printStackTrace();
                        stop_may_reconnect();

                        break;
                    }

                }

            }
            // Covers the loop ending on a null package list while the view is still running.
            if (running) {

                stop_may_reconnect();

            }

        }
    }

    class LocalThread_ListCamera implements Runnable {

        /**
         * Ensures the cached-bitmap placeholder check runs only on the first active cycle.
         */
        private boolean first_load = true;

        public void run() {

            OwspPackage temp;
            byte[] frame;
            short tlv;
            List<OwspPackage.TLV> mListTlv;

            {

                while (running) {

                    // Reset on each cycle; decode_frame_listCamera sets it true once a frame is
                    // shown, which ends the inner read loop.
                    stop_loop_dvr = false;

                    try {

                        // Staggers list items so they do not all connect at once: position 0 waits
                        // 1000 ms and position 3 waits 1600 ms.
                        Thread.sleep((position * 200) + 1000);

                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }

                    if (!pause) {

                        if (first_load) {

                            // If no list thumbnail is cached but a full-view frame is, that frame
                            // is shown as a placeholder.
                            if (Utils.memoryCache.getBitmap("LIST_"
                                    + mCameraInfoView.ID) == null) {

                                if (Utils.memoryCache.getBitmap("FULL_"
                                        + mCameraInfoView.ID) != null) {

                                    setImage(Utils.memoryCache.getBitmap("FULL_"
                                            + mCameraInfoView.ID));
                                }

                            }

                            first_load = false;
                        }

                        try {

                            client.connect(mCameraInfoView);

                            temp = new OwspPackage();
                            frame = temp.composeLoginPackage(
                                    mCameraInfoView.USER, mCameraInfoView.PASS,
                                    (byte) mCameraInfoView.CHANNEL, "123456",
                                    "Android");
                            client.send(frame);

                            inputStream = client.receive();

                            // A null stream while running leaves the outer loop and ends this
                            // thread.
                            if (inputStream == null && running) {

                                break;
                            }

                        } catch (IOException e) {
                            e.printStackTrace();

                            // The unavailable image is shown only when no frame is cached for this
                            // view, and post() runs it on the UI thread.
                            if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {

                                post(new Runnable() {
                                    public void run() {
                                        CameraImageViewDVR.this
                                                .setImageResource(R.drawable.camera_not_available);
                                    }
                                });

                            }

                            // While running, a connection failure ends the thread instead of
                            // retrying on the next cycle.
                            if (running) {

                                break;
                            }

                        } catch (SocketException e) {
                            e.printStackTrace();

                            if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {

                                post(new Runnable() {
                                    public void run() {
                                        CameraImageViewDVR.this
                                                .setImageResource(R.drawable.camera_not_available);
                                    }
                                });
                            }

                            if (running) {

                                break;
                            }

                        } catch (Exception e) {

                            if (running) {

                                break;
                            }

                        }

                        // Reads packages only until one frame has been displayed or a read error
                        // occurs.
                        while (!stop_loop_dvr) {
                            OwspPackage owsp = new OwspPackage();
                            try {

                                mListTlv = owsp.parseOwspPackage(inputStream);
                                if (mListTlv != null) {

                                    for (int i = 0; i < mListTlv.size(); i++) {

                                        tlv = mListTlv.get(i).header.tlv_type;

                                        if (tlv == 42
                                                || tlv == 52
                                                || tlv == 65) {
                                        } else {
                                            switch (tlv) {

                                                case 102: {

                                                    decode_frame_listCamera(mListTlv.get(i));

                                                    break;
                                                }
                                                case 100: {

                                                    decode_frame_listCamera(mListTlv.get(i));

                                                    break;
                                                }
                                            }

                                        }

                                    }

                                } else {
                                    // A null package list closes the socket and returns from run(),
                                    // ending the thread.
                                    try {
                                        client.close();
                                    } catch (SocketException e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();

                                // Read errors only leave the inner loop; the socket is then closed
                                // and the outer loop reconnects on its next cycle.
                                break;
                            } catch (IOException e) {
                                e.printStackTrace();

                                break;
                            } catch (SocketException e) {
                                e.printStackTrace();

                                break;
                            }

                        }

                        try {

                            // The socket is closed after each snapshot so no connection is held
                            // between refreshes.
                            client.close();

                        } catch (SocketException e) {
                            e.printStackTrace();
                        }

                    }

                    try {

                        // Each cycle waits 3 s here plus the staggered delay at the top of the
                        // loop.
                        Thread.sleep(3000);

                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }

                }

            }

        }

    }

    @Override
    public void stop() {

        super.stop();

        // Closes the socket only when it is connected.
        if (client.isConnected()) {

            try {
                client.close();
            } catch (SocketException e) {

                e.printStackTrace();
            }
        }

    }

    @Override
    public void stop_may_reconnect() {

        super.stop_may_reconnect();

        if (client.isConnected()) {

            try {
                client.close();

            } catch (SocketException e) {

                e.printStackTrace();
            }
        }

        // After the socket is closed, the owner is asked to reconnect.
        sendMessage_reconnect();

    }

    // H.264 start code prepended to each NAL unit before decoding
    private static final byte prefix[] = new byte[] {0, 0, 0, 1};
    /**
     * Reused across frames in decode_frame and replaced only when the decoder's output size
     * exceeds its capacity.
     */
    private ByteBuffer outbuffer = null;
    /**
     * A direct buffer that the native decoder reads; it starts at 2048 bytes and grows to the
     * largest frame plus its prefix.
     */
    private ByteBuffer inBuffer = ByteBuffer.allocateDirect(2048);

    /**
     * Rejects frames whose declared length is negative or longer than the value array, so the copy
     * into inBuffer cannot read past the payload.
     */
    private static boolean hasValidLength(OwspPackage.TLV frame) {

        return frame.value != null && frame.header.tlv_len >= 0
                && frame.header.tlv_len <= frame.value.length;
    }

    private void decode_frame(OwspPackage.TLV frame) {

        if (!hasValidLength(frame)) {
            return;
        }

        // For example, a 5000-byte payload needs 5004 bytes, which exceeds the 2048-byte capacity,
        // so a 5004-byte buffer is allocated; the buffer never shrinks.
        if (inBuffer.capacity() < (frame.header.tlv_len + prefix.length)) {
            inBuffer = ByteBuffer.allocateDirect(frame.header.tlv_len + prefix.length);
        }

        // Rewinding puts the position at 0 so the prefix and payload are written from the start
        // and overwrite the previous frame.
        inBuffer.rewind();

        inBuffer.put(prefix);
        inBuffer.put(frame.value, 0, frame.header.tlv_len);

        try {

            decoder._consumeNalUnitsFromDirectBuffer(inBuffer,
                    (frame.header.tlv_len + prefix.length), 0);

        } catch (SocketException e) {

            e.printStackTrace();
            stop_may_reconnect();
        }

        // A picture may need several NAL units, so a bitmap is built only once the decoder reports
        // a frame ready.
        if (decoder.isFrameReady()) {
            Utils.Log("isFrameReady", "isFrameReady");
            if (outbuffer == null
                    || outbuffer.capacity() < decoder.getOutputByteSize()) {

                outbuffer = ByteBuffer.allocateDirect(decoder
                        .getOutputByteSize());
            }

            outbuffer.rewind();

            try {

                decoder._decodeFrameToDirectBuffer(outbuffer);

            } catch (SocketException e1) {

                stop_may_reconnect();
                return;
            }

            // Each ready frame creates a new ARGB_8888 bitmap of the decoder's current size,
            // filled from outbuffer.
            bitmaptemp = Bitmap.createBitmap(decoder.getWidth(),
                    decoder.getHeight(), Bitmap.Config.ARGB_8888);

            bitmaptemp.copyPixelsFromBuffer(outbuffer);

            // The bitmap is displayed only when the cache returns it and the view is still
            // running.
            Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp);

            if (Utils.memoryCache.getBitmap(KEY_BITMAP) != null && running) {
                setImage();
                count_frame++;

                // The first displayed frame records the start time and dimensions and enables the
                // save and record actions.
                if (first_image) {

                    time_start = System.currentTimeMillis();

                    width = decoder.getWidth();

                    height = decoder.getHeight();

                    first_image = false;
                    Utils.Log("ImageInDVR", "width height = " + width + height);
                    sendMessage_SaveAble(true);

                    sendMessage_RecordAble(true);

                }

                // Recording writes each displayed frame while the view is running.
                if (is_record && running) {

                    write_frame();

                }
            }

        }

    }

    /**
     * Shared between the list thread's inner loop and decode_frame_listCamera, which sets it to
     * end that loop.
     */
    private boolean stop_loop_dvr = false;

    private void decode_frame_listCamera(OwspPackage.TLV frame) {

        if (!hasValidLength(frame)) {
            return;
        }

        if (inBuffer.capacity() < (frame.header.tlv_len + prefix.length)) {
            inBuffer = ByteBuffer.allocateDirect(frame.header.tlv_len + prefix.length);
        }

        inBuffer.rewind();

        inBuffer.put(prefix);
        inBuffer.put(frame.value, 0, frame.header.tlv_len);

        try {

            // Unlike the full-view path, the list position is passed as the third argument.
            decoder._consumeNalUnitsFromDirectBuffer(inBuffer,
                    (frame.header.tlv_len + prefix.length), position);

        } catch (SocketException e) {

            e.printStackTrace();
            try {
                // A decoder error closes the socket instead of requesting a reconnect; the list
                // thread's cycle handles reconnection.
                client.close();

            } catch (SocketException e1) {

                e1.printStackTrace();
            }

        }

        if (decoder.isFrameReady()) {

            // Allocates a fresh output buffer for each ready frame, because list mode decodes only
            // one displayed frame per connection.
            outbuffer = ByteBuffer.allocateDirect(decoder.getOutputByteSize());

            outbuffer.rewind();

            try {

                decoder._decodeFrameToDirectBuffer(outbuffer);

            } catch (SocketException e) {

                e.printStackTrace();
                try {

                    client.close();

                } catch (SocketException e1) {

                    e1.printStackTrace();
                }
                // No bitmap is built from that failed decode.
                return;
            }

            bitmaptemp = Bitmap.createBitmap(decoder.getWidth(),
                    decoder.getHeight(), Bitmap.Config.ARGB_8888);

            bitmaptemp.copyPixelsFromBuffer(outbuffer);

            Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp);

            if (Utils.memoryCache.getBitmap(KEY_BITMAP) != null && running) {

                setImage();

                // Showing one frame ends the inner loop, which closes the connection until the
                // next refresh cycle.
                stop_loop_dvr = true;
            }

        }

    }

}
