/*
 * Decodes camera audio through FFmpeg's JavaCPP bindings. naInit opens a decoder and allocates one
 * packet and one frame. decode_raw_data copies each chunk into the packet, sends it, and drains
 * every decoded frame. Each frame is converted to interleaved 16-bit PCM and written to the track
 * given by set_track. finish frees the native objects. The public methods are synchronized, so
 * finish cannot free them in the middle of a decode. Decoding before naInit succeeds or after
 * finish does nothing, because codec_context is null then.
 */
package talbevan.com.nativelibs;

import static org.bytedeco.ffmpeg.global.avcodec.*;
import static org.bytedeco.ffmpeg.global.avutil.*;
import static org.bytedeco.ffmpeg.global.swresample.*;

import android.content.Context;
import android.media.AudioTrack;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avutil.AVDictionary;
import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.ffmpeg.swresample.SwrContext;
import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.PointerPointer;

/**
 * Decodes raw audio data of one FFmpeg codec and writes it into the track as 16-bit PCM.
 */
public class FFmpegAudio {
	/**
	 * When no track is set, decoded samples are converted but dropped.
	 */
	private AudioTrack track;
	private AVCodecContext codec_context;
	private AVPacket packet;
	private AVFrame frame;
	private SwrContext swr;

	public FFmpegAudio(Context context) {
	}

	public void set_track(AudioTrack track) {
		this.track = track;
	}

	/**
	 * Opens the decoder of codec_id (an AV_CODEC_ID); 1 on success, -1 otherwise.
	 */
	public synchronized int naInit(int codec_id, int bits, int channels, int rate) {
		AVCodec codec = avcodec_find_decoder(codec_id);
		if (codec == null)
			return -1;
		codec_context = avcodec_alloc_context3(codec);
		codec_context.sample_rate(rate);
		codec_context.bits_per_coded_sample(bits);
		// Fills the context's channel layout with FFmpeg's default for the count; for example, 1
		// gives mono.
		av_channel_layout_default(codec_context.ch_layout(), channels);
		// On failure the context is freed and nulled, so a later decode_raw_data returns at once.
		if (avcodec_open2(codec_context, codec, (AVDictionary) null) < 0) {
			avcodec_free_context(codec_context);
			codec_context = null;
			return -1;
		}
		packet = av_packet_alloc();
		frame = av_frame_alloc();
		return 1;
	}

	public synchronized void decode_raw_data(byte[] data, int len) {
		// av_new_packet gives the packet a buffer of len bytes. It is released by av_packet_unref
		// right after the send.
		if (codec_context == null || av_new_packet(packet, len) < 0)
			return;
		packet.data().put(data, 0, len);
		int res = avcodec_send_packet(codec_context, packet);
		av_packet_unref(packet);
		// One packet may yield zero or more frames. The loop ends when receive reports a negative
		// code, and it never runs if the send itself failed.
		while (res >= 0 && avcodec_receive_frame(codec_context, frame) >= 0) {
			write_frame();
		}
	}

	/** Converts the decoded frame to interleaved 16-bit samples and writes them to the track. */
	private void write_frame() {
		// The resampler is built once, from the first frame's layout, format and rate. Only the
		// sample format changes, to S16.
		if (swr == null) {
			swr = swr_alloc();
			swr_alloc_set_opts2(new PointerPointer<SwrContext>(1).put(0, swr), frame.ch_layout(), AV_SAMPLE_FMT_S16, frame.sample_rate(),
					frame.ch_layout(), frame.format(), frame.sample_rate(), 0, null);
			swr_init(swr);
		}
		// Room for every sample at 2 bytes each; for example, 1024 samples in 2 channels take 4096
		// bytes.
		int size = frame.nb_samples() * frame.ch_layout().nb_channels() * 2;
		BytePointer out = new BytePointer(size);
		int samples = swr_convert(swr, new PointerPointer<BytePointer>(1).put(0, out), frame.nb_samples(), frame.extended_data(), frame.nb_samples());
		if (samples > 0) {
			// Sized by the samples swr_convert actually returned, so only converted bytes go to
			// the track.
			byte[] pcm = new byte[samples * frame.ch_layout().nb_channels() * 2];
			out.get(pcm);
			if (track != null)
				track.write(pcm, 0, pcm.length);
		}
		// The native output buffer is freed for each frame.
		out.deallocate();
	}

	public synchronized void finish() {
		if (swr != null)
			swr_free(swr);
		if (frame != null)
			av_frame_free(frame);
		if (packet != null)
			av_packet_free(packet);
		if (codec_context != null)
			avcodec_free_context(codec_context);
		// Nulling the fields makes a second finish, or a later decode, do nothing.
		swr = null;
		frame = null;
		packet = null;
		codec_context = null;
	}
}
