package us.lorbetec.brawl.rateconv;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

/**
 * Makes test audio with SoX and measures results with SoX and ffprobe.
 */
public class Audio {

	public static String exec(String... cmd) throws IOException, InterruptedException {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String out = s.hasNext() ? s.next() : "";
		if (p.waitFor() != 0) {
			throw new IOException(Arrays.toString(cmd) + ": " + out);
		}
		return out;
	}

	/** A sine tone at amplitude 0.25, as 16-bit audio in the format of the file's extension. */
	public static File tone(File dir, String name, int rate, int channels, double seconds) throws Exception {
		File f = new File(dir, name);
		exec("sox", "-n", "-r", "" + rate, "-c", "" + channels, "-b", "16", f.getPath(), "synth", "" + seconds,
				"sine", "440", "vol", "0.25");
		return f;
	}

	/** soxi's answer: -r rate, -c channels, -s samples. */
	public static int soxi(File f, String flag) throws Exception {
		return Integer.parseInt(exec("soxi", flag, f.getPath()).trim());
	}

	public static double peak(File f) throws Exception {
		String stat = exec("sox", f.getPath(), "-n", "stat");
		String line = stat.substring(stat.indexOf("Maximum amplitude:"));
		return Double.parseDouble(line.substring(18, line.indexOf('\n')).trim());
	}

	/** The stream's tags as ffprobe shows them, "TAG:NAME=value" a line. */
	public static String tags(File f) throws Exception {
		return exec("ffprobe", "-v", "error", "-show_entries", "stream_tags", "-of", "default=nw=1", f.getPath());
	}

	/** ffprobe's codec_name, channels, sample_rate and duration_ts, "key=value" a line. */
	public static String probe(File f) throws Exception {
		return exec("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,channels,sample_rate,duration_ts",
				"-of", "default=nw=1", f.getPath());
	}

	/** What the stand-in tools/test.exe -m says of the file (loop start from a BRSTM header). */
	public static String meta(File f) throws Exception {
		return exec("tools/test.exe", "-m", f.getPath());
	}

	/** The file decoded by ffmpeg to a WAV beside it. */
	public static File decode(File f) throws Exception {
		File wav = new File(f.getPath() + ".wav");
		exec("ffmpeg", "-v", "error", "-y", "-i", f.getPath(), wav.getPath());
		return wav;
	}
}
