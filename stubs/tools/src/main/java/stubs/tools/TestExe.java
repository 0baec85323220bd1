package stubs.tools;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Stand-in for vgmstream's test.exe. Decodes any file that ffmpeg reads.
 * <pre>
 * test.exe -m FILE                          prints channels, rate, loop start and total samples
 *                                           (the loop start of a BRSTM, from its header)
 * test.exe -o OUT.wav -l LOOPS -f FADE FILE writes the decoded WAV, the loop played LOOPS times
 * </pre>
 * A file that cannot be decoded exits with 1.
 */
public class TestExe {

	public static void main(String[] args) throws Exception {
		boolean meta = false;
		String out = null, file = null;
		double loops = 2;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-m")) {
				meta = true;
			} else if (args[i].equals("-o")) {
				out = args[++i];
			} else if (args[i].equals("-l")) {
				loops = Double.parseDouble(args[++i]);
			} else if (args[i].equals("-f")) {
				i++; // no fade: the output ends at the end of the last loop
			} else {
				file = args[i];
			}
		}
		if (file == null || (!meta && out == null)) {
			System.err.println("usage: test.exe -m FILE | test.exe -o OUT.wav [-l LOOPS] [-f FADE] FILE");
			System.exit(1);
		}
		Wave wave;
		try {
			wave = decode(new File(file));
		} catch (Exception e) {
			System.err.println("failed opening " + file + ": " + e.getMessage());
			System.exit(1);
			return;
		}
		int total = wave.frames();
		int loopStart = brstmLoopStart(new File(file));
		if (meta) {
			System.out.println("sample rate: " + wave.rate + " Hz");
			System.out.println("channels: " + wave.channels);
			if (loopStart > -1) {
				System.out.println("loop start: " + loopStart + " samples");
				System.out.println("loop end: " + total + " samples");
			}
			System.out.println("stream total samples: " + total + " ("
					+ String.format(Locale.ROOT, "%.3f", total / (double) wave.rate) + " seconds)");
			return;
		}
		if (loopStart > -1) {
			int loopLength = total - loopStart;
			int frames = loopStart + (int) Math.round(loops * loopLength);
			short[] looped = new short[frames * wave.channels];
			for (int f = 0; f < frames; f++) {
				int from = f < total ? f : loopStart + (f - loopStart) % loopLength;
				System.arraycopy(wave.samples, from * wave.channels, looped, f * wave.channels, wave.channels);
			}
			wave.samples = looped;
		}
		wave.write(new File(out));
	}

	/**
	 * The loop start of a BRSTM, from its HEAD chunk's stream info; -1 when it does not loop or is
	 * no BRSTM.
	 */
	static int brstmLoopStart(File file) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
		if (b.limit() < 0x40 || b.getInt(0) != 0x5253544d) { // "RSTM"
			return -1;
		}
		int head = b.getInt(0x10);
		int info = head + 8 + b.getInt(head + 0x0C);
		return b.get(info + 1) != 0 ? b.getInt(info + 8) : -1;
	}

	/**
	 * Decodes with ffmpeg to 16-bit PCM.
	 */
	static Wave decode(File file) throws Exception {
		File wav = File.createTempFile("test-exe-", ".wav");
		try {
			Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-y", "-i", file.getPath(),
					"-c:a", "pcm_s16le", "-f", "wav", wav.getPath()).inheritIO().start();
			if (p.waitFor() != 0) {
				throw new Exception("ffmpeg cannot decode it");
			}
			return Wave.read(wav);
		} finally {
			wav.delete();
		}
	}
}
