package stubs.tools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for VGMPlay.exe, a chip-music player that is not rebuilt here: "VGMPlay.exe FILE.vgm"
 * writes FILE.wav beside the file, 16-bit stereo at the ini's SampleRate, as long as the player
 * renders it (the loop played MaxLoops times), but silent. VGMPlay.ini is read from the folder in
 * the system property vgmplay.dir. A file that is not VGM (plain or gzip-compressed) exits with 1.
 */
public class VgmPlay {

	public static void main(String[] args) throws IOException {
		int rate = 44100, maxLoops = 1;
		for (String line : Files.readAllLines(new File(System.getProperty("vgmplay.dir", "."), "VGMPlay.ini").toPath())) {
			String[] pair = line.split("=");
			if (pair.length == 2 && pair[0].trim().equals("SampleRate")) {
				rate = Integer.decode(pair[1].trim());
			} else if (pair.length == 2 && pair[0].trim().equals("MaxLoops")) {
				maxLoops = Integer.decode(pair[1].trim());
			}
		}
		File vgm = new File(args[0]);
		ByteBuffer header = ByteBuffer.allocate(0x24).order(ByteOrder.LITTLE_ENDIAN);
		PushbackInputStream raw = new PushbackInputStream(new FileInputStream(vgm), 2);
		byte[] magic = new byte[2];
		int n = raw.read(magic);
		raw.unread(magic, 0, Math.max(n, 0));
		InputStream in = magic[0] == 0x1f && (magic[1] & 0xff) == 0x8b ? new GZIPInputStream(raw) : raw;
		try {
			new DataInputStream(in).readFully(header.array());
		} catch (IOException e) {
			header.putInt(0, 0);
		}
		in.close();
		if (header.getInt(0) != 0x206d6756) { // "Vgm "
			System.err.println(vgm + " is not a VGM file");
			System.exit(1);
		}
		// Sample counts in the header are at 44100 Hz.
		long total = header.getInt(0x18) + (long) (maxLoops - 1) * header.getInt(0x20);
		int frames = (int) (total * rate / 44100);
		String path = vgm.getPath();
		File wav = new File(path.substring(0, path.lastIndexOf('.')) + ".wav");
		new Wave(2, rate, new short[frames * 2]).write(wav);
	}
}
