package talbevan.com.Talk.FoscamSD;

/**
 * IMA ADPCM: each 16-bit sample becomes 4 bits, the first of two samples in the high nibble.
 */
public class Adpcm {
	private static final int[] INDEX_TABLE = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
	private static final int[] STEP_TABLE = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31,
			34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253,
			279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411,
			1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484,
			7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623,
			27086, 29794, 32767 };

	/** The predictor and step index carried from one block to the next. */
	public class AdpcmState {
		public int valprev;
		public int index;
	}

	public void initState(AdpcmState state) {
		state.valprev = 0;
		state.index = 0;
	}

	/** Encodes len samples of in from off into len / 2 bytes of out from outOff. */
	public void code(AdpcmState state, short[] in, int off, int len, byte[] out, int outOff) {
		for (int i = 0; i < len; i++) {
			int step = STEP_TABLE[state.index];
			int diff = in[off + i] - state.valprev;
			int delta = 0;
			if (diff < 0) {
				delta = 8;
				diff = -diff;
			}
			if (diff >= step) {
				delta |= 4;
				diff -= step;
			}
			if (diff >= step >> 1) {
				delta |= 2;
				diff -= step >> 1;
			}
			if (diff >= step >> 2)
				delta |= 1;
			update(state, delta);
			if ((i & 1) == 0)
				out[outOff + i / 2] = (byte) (delta << 4);
			else
				out[outOff + i / 2] |= (byte) delta;
		}
	}

	/** Decodes len bytes of in from off into len * 2 samples of out from outOff. */
	public void decode(AdpcmState state, byte[] in, int off, int len, short[] out, int outOff) {
		for (int i = 0; i < len * 2; i++) {
			int b = in[off + i / 2];
			int delta = (i & 1) == 0 ? (b >> 4) & 0x0F : b & 0x0F;
			out[outOff + i] = (short) update(state, delta);
		}
	}

	/** Applies one 4-bit code to the state, as encoder and decoder both do; returns the new sample. */
	private int update(AdpcmState state, int delta) {
		int step = STEP_TABLE[state.index];
		int vpdiff = step >> 3;
		if ((delta & 4) != 0)
			vpdiff += step;
		if ((delta & 2) != 0)
			vpdiff += step >> 1;
		if ((delta & 1) != 0)
			vpdiff += step >> 2;
		int val = (delta & 8) != 0 ? state.valprev - vpdiff : state.valprev + vpdiff;
		state.valprev = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, val));
		state.index = Math.max(0, Math.min(88, state.index + INDEX_TABLE[delta]));
		return state.valprev;
	}
}
