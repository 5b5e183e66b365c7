package talbevan.com.audionew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import libs.ipcam.cameraapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import standin.AudioTalkPtz;
import standin.StandInCamera;
import talbevan.com.Talk.FoscamSD.TalkClientFoscam;
import talbevan.com.Talk.TalkClientACAS;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_control.TrendnetLikeTV_IP100;
import talbevan.com.util.Utils;

/** Listening, talking and PTZ against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioTalkControlTest.TrackShadow.class)
public class AudioTalkControlTest {
    /** Keeps the 16-bit samples written to any AudioTrack (AudioFoscamNew writes shorts). */
    @Implements(AudioTrack.class)
    public static class TrackShadow extends ShadowAudioTrack {
        public static final List<Short> samples = new CopyOnWriteArrayList<>();

        @Implementation
        protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
            List<Short> block = new ArrayList<>();
            for (int i = 0; i < size; i++) block.add(data[off + i]);
            samples.addAll(block);
            return size;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what + " " + msg.obj);
        }
    };
    private StandInCamera cam;

    @Before
    public void setUp() throws Exception {
        cam = new StandInCamera("admin", "secret");
        AudioTalkPtz.register(cam);
        cam.http.start();
        TrackShadow.samples.clear();
    }

    @After
    public void tearDown() {
        cam.stop();
    }

    private CameraInfo camera(int port, String pass) {
        ContentValues v = new ContentValues();
        v.put("URL", cam.url());
        v.put("PORT", port);
        v.put("USER", "admin");
        v.put("PASS", pass);
        return new CameraInfo((int) Utils.dbHelperCameraList.getWritableDatabase().insert("cameras", null, v));
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A tone of hz and amplitude: its peak, and a zero crossing every half period. */
    private static void assertTone(List<Short> s, int hz, int amplitude) {
        int peak = 0, crossings = 0;
        for (int i = 1; i < s.size(); i++) {
            peak = Math.max(peak, Math.abs(s.get(i)));
            if ((s.get(i - 1) < 0) != (s.get(i) < 0)) crossings++;
        }
        assertEquals(amplitude, peak, amplitude / 8);
        assertEquals(2.0 * hz * s.size() / 8000, crossings, s.size() / 100.0);
    }

    /** The microphone: a 1000 Hz tone of amplitude 6000, at the rate it is read. */
    private static void microphoneTone() {
        long[] n = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short v = (short) Math.round(6000 * Math.sin(2 * Math.PI * 1000 * n[0]++ / 8000.0));
                    b[off + i] = (byte) v;
                    b[off + i + 1] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
    }

    @Test
    public void audioFoscamNew_decodesTheCameraToneIntoTheTrack() throws Exception {
        AudioFoscamNew audio = new AudioFoscamNew(camera(AudioTalkPtz.foscamPort(cam), "secret"), handler);
        audio.start();
        await(() -> TrackShadow.samples.size() >= 3200);
        audio.stop();
        await(() -> cam.commands.contains("MO_O Audio_End"));
        assertTone(TrackShadow.samples.subList(320, 3200), AudioTalkPtz.TONE_HZ, AudioTalkPtz.TONE_AMPLITUDE);
    }

    @Test
    public void audioACAS_decodesTheHttpStreamIntoTheTrack() throws Exception {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.write(data, 0, data.length));
        AudioInfor info = new AudioInfor();
        info.audio_url = AudioTalkPtz.AUDIO_PATH;
        AudioACAS audio = new AudioACAS(camera(cam.httpPort(), "secret"), info, handler, context);
        audio.start();
        await(() -> pcm.size() >= 6400);
        audio.stop();
        short[] s = new short[3200];
        ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        List<Short> samples = new ArrayList<>();
        for (short v : s) samples.add(v);
        assertTone(samples, AudioTalkPtz.TONE_HZ, AudioTalkPtz.TONE_AMPLITUDE);
    }

    @Test
    public void talkClientFoscam_sendsTheMicrophoneAsAdpcm() throws Exception {
        microphoneTone();
        TalkClientFoscam talk = new TalkClientFoscam(cam.url(), AudioTalkPtz.foscamPort(cam), "admin", "secret", handler, context);
        talk.start();
        await(() -> cam.talkSamples.size() >= 3200);
        talk.stop();
        await(() -> cam.commands.contains("MO_O Talk_End"));
        assertTone(cam.talkSamples.subList(320, 3200), 1000, 6000);
    }

    @Test
    public void talkClientFoscam_failingMicrophoneEndsTheTalkOnTheCamera() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                throw new IllegalStateException("microphone gone");
            }
        });
        new TalkClientFoscam(cam.url(), AudioTalkPtz.foscamPort(cam), "admin", "secret", handler, context).start();
        await(() -> cam.commands.contains("MO_O Talk_End"));
        assertTrue(messages.contains("9 " + context.getString(R.string.something_wrong)));
    }

    @Test
    public void talkClientACAS_postsEachFrame() throws Exception {
        microphoneTone();
        TalkClientACAS talk = new TalkClientACAS(cam.url(), cam.httpPort(), "admin", "secret", handler, context);
        talk.start();
        await(() -> cam.talkAudio.size() >= 2 * 1064);
        talk.stop();
        byte[] frame = cam.talkAudio.toByteArray();
        assertEquals((byte) 0xF6, frame[3]);
        List<Short> samples = new ArrayList<>();
        for (int i = 40; i < 1064; i += 2) samples.add((short) ((frame[i] & 0xFF) | (frame[i + 1] << 8)));
        assertTone(samples, 1000, 6000);
        assertTrue(cam.commands.contains("/" + AudioTalkPtz.TALK_PATH));
    }

    @Test
    public void trendnet_doControl_sendsTheCommand() throws Exception {
        new TrendnetLikeTV_IP100(camera(cam.httpPort(), "secret"), handler).do_control(AudioTalkPtz.PTZ_PATH + "?move=up", "Up");
        await(() -> messages.contains("1 Up"));
        assertTrue(cam.commands.contains("/ptz.cgi?move=up"));
    }

    @Test
    public void trendnet_401FallsBackToDigest_andFailuresAreMarked() throws Exception {
        new TrendnetLikeTV_IP100(camera(cam.httpPort(), "secret"), handler).do_control(AudioTalkPtz.PTZ_DIGEST_PATH + "?move=down", "Down");
        new TrendnetLikeTV_IP100(camera(cam.httpPort(), "wrong"), handler).do_control(AudioTalkPtz.PTZ_DIGEST_PATH + "?move=left", "Left");
        new TrendnetLikeTV_IP100(camera(cam.httpPort(), "secret"), handler).do_control("missing.cgi", "Right");
        await(() -> messages.size() >= 3);
        assertTrue(messages.toString(), messages.containsAll(List.of("1 Down", "1 Left failed", "1 Right failed")));
        assertEquals(List.of("/ptz_digest.cgi?move=down"), cam.commands);
    }

    @Test
    public void refusedLogins_areReported() throws Exception {
        CameraInfo foscam = camera(AudioTalkPtz.foscamPort(cam), "wrong");
        new AudioFoscamNew(foscam, handler).start();
        TalkClientFoscam talk = new TalkClientFoscam(foscam.URL, foscam.PORT, foscam.USER, foscam.PASS, handler, context);
        talk.start();
        new AudioACAS(camera(cam.httpPort(), "wrong"), new AudioInfor(), handler, context).start();
        await(() -> messages.size() >= 3);
        talk.stop();
        assertTrue(messages.toString(), messages.containsAll(List.of("8 Can't connect",
                "9 " + context.getString(R.string.can_not_connect), "8 Can't play audio")));
        assertTrue(cam.commands.contains("MO_O Verify refused"));
    }
}
