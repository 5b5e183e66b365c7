/*
 * Plays a stream in a set order: naInit opens it and reads its size, rate and audio layout,
 * naSetup supplies the destination buffer (and may override the size), and naPlay starts
 * naGetVideoFrameLoop on a daemon thread unless mode is 3. The loop takes its grabber, buffer and
 * size once under the object's lock, then copies each picture into the buffer and writes each
 * audio frame to the track. Once the loop runs, it owns closing the grabber; otherwise naStop
 * closes it, and the looping flag decides which. The same lock keeps _StopAudio from releasing the
 * track during a write.
 */
package talbevan.com.nativelibs;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import talbevan.com.camera_imageview.CameraImageViewFFmpeg;
import talbevan.com.util.Utils;

import static org.bytedeco.ffmpeg.global.avutil.AV_PIX_FMT_RGB565LE;
import static org.bytedeco.ffmpeg.global.avutil.AV_SAMPLE_FMT_S16;

/**
 * Stream player over FFmpeg (javacv's FFmpegFrameGrabber): opens a camera stream, writes each
 * picture into the view's buffer as RGB_565 and hands it on with view.setImage_ffmpeg(), and
 * plays the stream's sound into an AudioTrack while audio is started.
 */
public class FFmpegVideo {

    /** Socket I/O timeout given to FFmpeg, in microseconds. */
    private static final String TIMEOUT_US = "10000000";

    private final int mode;
    private volatile CameraImageViewFFmpeg view;
    /**
     * Set by naInit. It is cleared, under the lock, by whichever of the loop or naStop closes it.
     */
    private FFmpegFrameGrabber grabber;
    /**
     * Filled from row 0 at two bytes per pixel, so it must hold width * height * 2 bytes.
     */
    private ByteBuffer buffer;
    private int width, height, sampleRate, channels;
    private double frameRate;
    /**
     * Volatile because the loop reads it on its own thread outside the lock.
     */
    private volatile boolean playing;
    /**
     * True while a running loop owns the grabber.
     */
    private boolean looping;
    private AudioTrack track;

    public FFmpegVideo(int mode) {
        this.mode = mode;
    }

    public void set_ImageViewCam(CameraImageViewFFmpeg view) {
        this.view = view;
    }

    /**
     * Opens the stream; type 1 asks RTSP for TCP transport, type 0 leaves it to FFmpeg.
     * Returns 0, or -1 when the stream can't be opened.
     */
    public int naInit(String url, int type) {
        FFmpegFrameGrabber g = new FFmpegFrameGrabber(url);
        if (type == 1) {
            g.setOption("rtsp_transport", "tcp");
        }
        // Both options take microseconds, so each wait is bounded at 10 seconds.
        g.setOption("timeout", TIMEOUT_US);
        g.setOption("rw_timeout", TIMEOUT_US);
        // RGB565LE gives two bytes per pixel, as the row copy assumes. S16 makes samples[0] a
        // ShortBuffer of 16-bit PCM, matching the track's encoding.
        g.setPixelFormat(AV_PIX_FMT_RGB565LE);
        g.setSampleFormat(AV_SAMPLE_FMT_S16);
        try {
            g.start();
        } catch (FrameGrabber.Exception e) {
            Utils.Log("FFmpegVideo", e.toString());
            // A grabber that failed to start is released here and never stored.
            close(g);
            return -1;
        }
        synchronized (this) {
            grabber = g;
            width = g.getImageWidth();
            height = g.getImageHeight();
            frameRate = g.getFrameRate();
            sampleRate = g.getSampleRate();
            channels = g.getAudioChannels();
        }
        // view is read once so the null check and the call see the same object.
        CameraImageViewFFmpeg v = view;
        if (channels > 0 && v != null) {
            v.Enable_Audio();
        }
        return 0;
    }

    public synchronized int[] naGetVideoRes() {
        return new int[] {width, height};
    }

    public int naGetFrameRate() {
        return (int) Math.round(frameRate);
    }

    /**
     * The loop copies these once when it starts, so naSetup must come before naPlay. The size
     * given here also replaces the stream's size in naGetVideoRes.
     */
    public synchronized void naSetup(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    /** In full view (mode 3) the view's thread runs the frame loop; in other modes it runs here. */
    public void naPlay() {
        // Set before the thread starts so the loop's first check passes.
        playing = true;
        if (mode != 3) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    naGetVideoFrameLoop();
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** Reads the stream until naStop() or its end, then closes it. */
    public void naGetVideoFrameLoop() {
        FFmpegFrameGrabber g;
        ByteBuffer out;
        int w, h;
        synchronized (this) {
            if (!playing || grabber == null) {
                return;
            }
            // From here the finally block, not naStop, releases g.
            looping = true;
            g = grabber;
            out = buffer;
            w = width;
            h = height;
        }
        try {
            Frame frame;
            // grab() returns null at the stream's end. naStop only takes effect once the current
            // grab returns.
            while (playing && (frame = g.grab()) != null) {
                if (frame.image != null) {
                    ByteBuffer image = (ByteBuffer) frame.image[0];
                    // Rows are copied one by one because a source row may be padded. For example,
                    // with w = 640 each output row is 1280 bytes; if imageStride is 1344, row 2
                    // comes from source bytes 2688 to 3968 and lands at output position 2560.
                    for (int y = 0; y < h; y++) {
                        ByteBuffer row = image.duplicate();
                        row.position(y * frame.imageStride).limit(y * frame.imageStride + w * 2);
                        out.position(y * w * 2);
                        out.put(row);
                    }
                    // Back to position 0 so the view reads from the start.
                    out.rewind();
                    CameraImageViewFFmpeg v = view;
                    // Rechecked so no picture is handed on after naStop.
                    if (v != null && playing) {
                        v.setImage_ffmpeg();
                    }
                } else if (frame.samples != null) {
                    ShortBuffer samples = (ShortBuffer) frame.samples[0];
                    short[] pcm = new short[samples.remaining()];
                    // duplicate() leaves the frame's own buffer position unchanged.
                    samples.duplicate().get(pcm);
                    // Held under the lock, so _StopAudio waits for a write in progress instead of
                    // releasing the track under it.
                    synchronized (this) {
                        if (track != null) {
                            track.write(pcm, 0, pcm.length);
                        }
                    }
                }
            }
        } catch (FrameGrabber.Exception e) {
            Utils.Log("FFmpegVideo", e.toString());
        } finally {
            synchronized (this) {
                looping = false;
                // naInit may have stored a newer grabber meanwhile, so only this loop's own
                // grabber is cleared.
                if (grabber == g) {
                    grabber = null;
                }
            }
            close(g);
        }
    }

    /** Ends the frame loop, which closes the stream; a stream with no loop is closed here. */
    public void naStop() {
        FFmpegFrameGrabber g = null;
        synchronized (this) {
            playing = false;
            // A running loop closes the grabber itself once it sees playing is false.
            if (!looping) {
                g = grabber;
                grabber = null;
            }
        }
        close(g);
    }

    /** Plays the stream's sound, as 16-bit PCM, until _StopAudio(). */
    public synchronized void _StartAudio() {
        // With no audio, or with a track already playing, there is nothing to do, so repeated
        // calls still make only one track.
        if (channels <= 0 || track != null) {
            return;
        }
        int config = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, config,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.MODE_STREAM);
        track.play();
    }

    public synchronized void _StopAudio() {
        if (track != null) {
            track.stop();
            track.release();
            // Setting null stops the loop's writes and lets a later _StartAudio build a new track.
            track = null;
        }
    }

    /**
     * Null is accepted for the naStop case where the loop owns the grabber.
     */
    private static void close(FFmpegFrameGrabber g) {
        if (g == null) {
            return;
        }
        try {
            g.release();
        } catch (FrameGrabber.Exception e) {
            Utils.Log("FFmpegVideo", e.toString());
        }
    }
}
