package talbevan.com.nativelibs;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.ffmpeg.swscale.SwsContext;
import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.PointerPointer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import talbevan.com.DVRMobilePort.SocketException;

import static org.bytedeco.ffmpeg.global.avcodec.*;
import static org.bytedeco.ffmpeg.global.avutil.*;
import static org.bytedeco.ffmpeg.global.swscale.*;

/**
 * H.264 decoder over FFmpeg's avcodec. NAL units (Annex-B, with start codes) go in; each decoded
 * picture comes out as ARGB_8888 pixels, in the byte order of Bitmap.copyPixelsFromBuffer: R, G,
 * B, A in memory on devices, B, G, R, A where the host's graphics keep it so (Robolectric on a
 * PC), which a one-pixel bitmap tells. Errors are thrown as SocketException, as the DVR view
 * catches them.
 */
public class H264Decoder {

    private final AVCodecContext context;
    private final AVFrame frame = av_frame_alloc();
    private final AVPacket packet = av_packet_alloc();
    private final int pixelFormat;
    private SwsContext sws;
    private boolean frameReady;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /** colorFormat 2 is the 32-bit ARGB_8888 output, the only one made here. */
    public H264Decoder(int colorFormat) {
        context = avcodec_alloc_context3(avcodec_find_decoder(AV_CODEC_ID_H264));
        avcodec_open2(context, context.codec(), (PointerPointer) null);
        Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        probe.copyPixelsFromBuffer(ByteBuffer.wrap(new byte[] {(byte) 255, 0, 0, (byte) 255}));
        pixelFormat = Color.red(probe.getPixel(0, 0)) == 255 ? AV_PIX_FMT_RGBA : AV_PIX_FMT_BGRA;
    }

    /**
     * Takes len bytes from the start of the buffer. Parameter sets and other units wait until a
     * picture's slice (NAL types 1 to 5) comes, then all go to the decoder as one packet, whose
     * time is packetPTS.
     */
    public void _consumeNalUnitsFromDirectBuffer(ByteBuffer nalUnits, int len, int packetPTS)
            throws SocketException {
        byte[] data = new byte[len];
        ((ByteBuffer) nalUnits.duplicate().position(0)).get(data);
        pending.write(data, 0, len);
        int start = data.length > 2 && data[2] == 1 ? 3 : 4;
        int type = data.length > start ? data[start] & 0x1f : 0;
        if (type < 1 || type > 5) {
            return;
        }
        byte[] unit = pending.toByteArray();
        pending.reset();
        if (av_new_packet(packet, unit.length) < 0) {
            throw new SocketException("no memory for the packet");
        }
        packet.data().put(unit);
        packet.pts(packetPTS);
        int ret = avcodec_send_packet(context, packet);
        av_packet_unref(packet);
        if (ret < 0) {
            throw new SocketException("decoder error " + ret);
        }
        if (avcodec_receive_frame(context, frame) == 0) {
            frameReady = true;
        }
    }

    public boolean isFrameReady() {
        return frameReady;
    }

    public int getWidth() {
        return frame.width();
    }

    public int getHeight() {
        return frame.height();
    }

    public int getOutputByteSize() {
        return frame.width() * frame.height() * 4;
    }

    /** Writes the decoded picture at the buffer's position. */
    public void _decodeFrameToDirectBuffer(ByteBuffer buffer) throws SocketException {
        if (!frameReady || buffer.remaining() < getOutputByteSize()) {
            throw new SocketException("no frame or buffer too small");
        }
        sws = sws_getCachedContext(sws, frame.width(), frame.height(), frame.format(),
                frame.width(), frame.height(), pixelFormat, SWS_BILINEAR, null, null,
                (double[]) null);
        sws_scale(sws, frame.data(), frame.linesize(), 0, frame.height(),
                new PointerPointer(4).put(0, new BytePointer(buffer)),
                new IntPointer(frame.width() * 4, 0, 0, 0));
        frameReady = false;
    }
}
