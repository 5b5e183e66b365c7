package talbevan.com.audionew;

import static org.bytedeco.ffmpeg.global.avcodec.AV_CODEC_ID_PCM_MULAW;

/**
 * The HTTP audio stream of a camera: its path and how it is coded, as FFmpeg numbers the codec.
 * The defaults are G.711 mu-law, 8000 Hz, mono.
 */
public class AudioInfor {
	public String audio_url;
	public int audio_codec_id = AV_CODEC_ID_PCM_MULAW;
	public int audio_sample_rate = 8000;
	public int audio_bit_per_sample = 8;
	public int audio_nb_channels = 1;
}
