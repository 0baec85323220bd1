/*
 * Reads and writes 16-bit PCM WAV: read walks the RIFF chunks, takes channels and rate from "fmt
 * ", and returns at the first "data" chunk; write emits a fixed 44-byte header.
 */
package stubs.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * 16-bit PCM WAV file: samples interleaved by channel.
 */
public class Wave {

	public int channels;
	public int rate;
	public short[] samples;

	public Wave(int channels, int rate, short[] samples) {
		this.channels = channels;
		this.rate = rate;
		this.samples = samples;
	}

	/** Samples per channel. */
	public int frames() {
		return samples.length / channels;
	}

	public static Wave read(File f) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		if (b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
			throw new IOException(f + " is not a WAV file");
		}
		int channels = 0, rate = 0;
		for (int pos = 12; pos + 8 <= b.limit();) {
			int id = b.getInt(pos), size = b.getInt(pos + 4);
			if (id == 0x20746d66) { // "fmt "
				channels = b.getShort(pos + 10);
				rate = b.getInt(pos + 12);
				if (b.getShort(pos + 22) != 16) {
					throw new IOException(f + " is not 16-bit");
				}
			} else if (id == 0x61746164) { // "data"
				size = Math.min(size, b.limit() - pos - 8) & ~1;
				short[] samples = new short[size / 2];
				b.position(pos + 8);
				b.asShortBuffer().get(samples);
				return new Wave(channels, rate, samples);
			}
			pos += 8 + size + (size & 1);
		}
		throw new IOException(f + " has no data");
	}

	public void write(File f) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0x46464952).putInt(36 + samples.length * 2).putInt(0x45564157);
		b.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate)
				.putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
		b.putInt(0x61746164).putInt(samples.length * 2);
		b.asShortBuffer().put(samples);
		FileOutputStream out = new FileOutputStream(f);
		out.write(b.array());
		out.close();
	}
}
