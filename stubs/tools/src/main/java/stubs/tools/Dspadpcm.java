package stubs.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for Nintendo's dspadpcm.exe, which no registry serves: encodes a mono 16-bit WAV to a
 * standard .dsp file (DSP-ADPCM).
 * <pre>
 * dspadpcm.exe -e IN.wav OUT.dsp [-lSTART-END]   loop from sample START to sample END (inclusive)
 * </pre>
 * Each 8-byte frame holds 14 samples: a header byte (predictor index, scale) and 14 4-bit
 * residuals. For every frame the predictor pair and scale with the least error are chosen, the
 * samples being quantized against the decoder's own history.
 */
public class Dspadpcm {

	static final int SAMPLES_PER_FRAME = 14;

	public static void main(String[] args) throws IOException {
		if (args.length < 3 || !args[0].equals("-e")) {
			System.err.println("usage: dspadpcm.exe -e IN.wav OUT.dsp [-lSTART-END]");
			System.exit(1);
		}
		int loopStart = -1, loopEnd = -1;
		if (args.length > 3 && args[3].startsWith("-l")) {
			String[] loop = args[3].substring(2).split("-");
			loopStart = Integer.parseInt(loop[0]);
			loopEnd = Integer.parseInt(loop[1]);
		}
		Wave wave = Wave.read(new File(args[1]));
		if (wave.channels != 1) {
			System.err.println(args[1] + " is not mono");
			System.exit(1);
		}
		write(wave, loopStart, loopEnd, new File(args[2]));
	}

	/**
	 * Eight predictor pairs (1.0 = 2048): a least-squares fit to the whole signal, then fixed
	 * pairs from none to second-order ones at several angles. Every pair keeps its poles within a
	 * radius of 0.9, so a decoder that rounds a little differently does not drift away.
	 */
	static short[][] coefficients(short[] x) {
		double r11 = 0, r22 = 0, r12 = 0, r01 = 0, r02 = 0;
		for (int n = 2; n < x.length; n++) {
			r11 += (double) x[n - 1] * x[n - 1];
			r22 += (double) x[n - 2] * x[n - 2];
			r12 += (double) x[n - 1] * x[n - 2];
			r01 += (double) x[n] * x[n - 1];
			r02 += (double) x[n] * x[n - 2];
		}
		double det = r11 * r22 - r12 * r12;
		double a1 = det == 0 ? 0 : (r01 * r22 - r02 * r12) / det;
		double a2 = det == 0 ? 0 : (r02 * r11 - r01 * r12) / det;
		if (a2 < -0.81) {
			a1 *= 0.9 / Math.sqrt(-a2);
			a2 = -0.81;
		}
		a1 = Math.max(-0.9 * (1 - a2), Math.min(0.9 * (1 - a2), a1));
		return new short[][] {
			{ clamp(Math.round(a1 * 2048)), clamp(Math.round(a2 * 2048)) },
			{ 0, 0 }, { 1843, 0 }, { 921, 0 }, { 3686, -1659 }, { 3192, -1659 }, { 1843, -1659 }, { 0, -1659 }
		};
	}

	static short clamp(long v) {
		return (short) Math.max(-32768, Math.min(32767, v));
	}

	static void write(Wave wave, int loopStart, int loopEnd, File out) throws IOException {
		short[] x = wave.samples;
		short[][] coefs = coefficients(x);
		int frames = (x.length + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
		ByteBuffer data = ByteBuffer.allocate(frames * 8);
		int h1 = 0, h2 = 0, loopHeader = 0, loopH1 = 0, loopH2 = 0;
		int[] best = new int[SAMPLES_PER_FRAME];
		int[] trial = new int[SAMPLES_PER_FRAME];
		for (int f = 0; f < frames; f++) {
			int start = f * SAMPLES_PER_FRAME, count = Math.min(SAMPLES_PER_FRAME, x.length - start);
			long bestError = Long.MAX_VALUE;
			int bestHeader = 0, bestH1 = 0, bestH2 = 0;
			for (int p = 0; p < 8; p++) {
				for (int scale = 0; scale < 12; scale++) {
					long error = 0;
					int t1 = h1, t2 = h2;
					for (int i = 0; i < count && error < bestError; i++) {
						int predicted = (coefs[p][0] * t1 + coefs[p][1] * t2 + 1024) >> 11;
						int step = 1 << scale;
						int nibble = (int) Math.round((x[start + i] - predicted) / (double) step);
						nibble = Math.max(-8, Math.min(7, nibble));
						int decoded = decode(nibble, scale, coefs[p], t1, t2);
						error += (long) (x[start + i] - decoded) * (x[start + i] - decoded);
						trial[i] = nibble;
						t2 = t1;
						t1 = decoded;
					}
					if (error < bestError) {
						bestError = error;
						bestHeader = p << 4 | scale;
						bestH1 = t1;
						bestH2 = t2;
						System.arraycopy(trial, 0, best, 0, count);
					}
				}
			}
			if (loopStart >= start && loopStart < start + SAMPLES_PER_FRAME) {
				loopHeader = bestHeader;
				// the history before the loop start, as the decoder has it
				int[] history = history(best, bestHeader, coefs, h1, h2, loopStart - start);
				loopH1 = history[0];
				loopH2 = history[1];
			}
			data.put((byte) bestHeader);
			for (int i = 0; i < SAMPLES_PER_FRAME; i += 2) {
				int hi = i < count ? best[i] & 0xF : 0, lo = i + 1 < count ? best[i + 1] & 0xF : 0;
				data.put((byte) (hi << 4 | lo));
			}
			h1 = bestH1;
			h2 = bestH2;
		}

		ByteBuffer header = ByteBuffer.allocate(0x60);
		header.putInt(x.length);
		header.putInt(nibbleAddress(x.length - 1) + 1);
		header.putInt(wave.rate);
		header.putShort((short) (loopStart > -1 ? 1 : 0));
		header.putShort((short) 0);
		header.putInt(loopStart > -1 ? nibbleAddress(loopStart) : 2);
		header.putInt(loopStart > -1 ? nibbleAddress(loopEnd) : nibbleAddress(x.length - 1));
		header.putInt(2);
		for (short[] pair : coefs) {
			header.putShort(pair[0]).putShort(pair[1]);
		}
		header.putShort((short) 0);
		header.putShort((short) (data.get(0) & 0xFF));
		header.putShort((short) 0).putShort((short) 0);
		header.putShort((short) loopHeader).putShort((short) loopH1).putShort((short) loopH2);
		FileOutputStream os = new FileOutputStream(out);
		os.write(header.array());
		os.write(data.array());
		os.close();
	}

	/** The decoder's two last samples before position pos of a frame. */
	static int[] history(int[] nibbles, int header, short[][] coefs, int h1, int h2, int pos) {
		for (int i = 0; i < pos; i++) {
			int decoded = decode(nibbles[i], header & 0xF, coefs[header >> 4], h1, h2);
			h2 = h1;
			h1 = decoded;
		}
		return new int[] { h1, h2 };
	}

	static int decode(int nibble, int scale, short[] coef, int h1, int h2) {
		int sample = ((nibble << scale) << 11) + 1024 + coef[0] * h1 + coef[1] * h2 >> 11;
		return Math.max(-32768, Math.min(32767, sample));
	}

	static int nibbleAddress(int sample) {
		return sample / SAMPLES_PER_FRAME * 16 + sample % SAMPLES_PER_FRAME + 2;
	}
}
