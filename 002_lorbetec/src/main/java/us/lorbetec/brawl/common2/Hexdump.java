/*
 * Formats bytes as hex-dump lines of 16: a zero-padded hex offset, the bytes in hex grouped in
 * fours, then the same bytes as characters. The array, file and stream entry points all funnel
 * into dump(InputStream, long, PrintStream), which closes the stream it is given. The dumpToString
 * variants capture that output in a string.
 */
package us.lorbetec.brawl.common2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Utility class for creating hexdumps of data.
 * 
 */
public class Hexdump {

	public static final char UNPRINTABLE_CHAR = '\u00b7';

	public static String dumpToString(byte[] array) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		dump(array, ps);
		return baos.toString();
	}

	public static void dump(byte[] array, PrintStream out) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(array);
		dump(bais, array.length, out);

	}

	public static String dumpToString(File file) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		dump(file, ps);
		return baos.toString();
	}

	public static void dump(File file, PrintStream out) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		dump(fis, file.length(), out);
	}

	public static String dumpToString(InputStream is, long length) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		dump(is, length, ps);
		return baos.toString();
	}

	public static void dump(InputStream is, long length, PrintStream out) throws IOException {
		// The length only sets the offset width: 0x1a0 bytes give three digits, so lines start
		// 000, 010, 020.
		int digits = Long.toString(length, 16).length();
		BufferedInputStream bis = new BufferedInputStream(is);

		byte[] buf = new byte[16];
		long lineCounter = 0;

		int bytesRead;
		for (bytesRead = bis.read(buf); bytesRead > 0; bytesRead = bis.read(buf)) {
			String offsetStr = Long.toString(lineCounter, 16);
			for (int i = offsetStr.length(); i < digits; i++) {
				out.print('0');
			}
			out.print(offsetStr);
			out.print(' ');

			for (int i = 0; i < bytesRead; i++) {
				printByte(buf[i], out);
				if ((i + 1) % 4 == 0) {
					out.print(' ');
				}
			}
			// Pads a short final line so that its character column lines up with the full lines.
			for (int i = bytesRead; i < buf.length; i++) {
				out.print("  ");
				if ((i + 1) % 4 == 0) {
					out.print(' ');
				}
			}
			for (int i = 0; i < bytesRead; i++) {
				printChar(buf[i], out);
			}
			out.println();

			lineCounter += bytesRead;
		}
		bis.close();
	}

	private static void printChar(byte b, PrintStream out) {
		// Shifts the signed byte into the range 0 to 255; control codes, 0x7F to 0x9F and the soft
		// hyphen 0xAD print as a middle dot.
		int i = (b + 256) % 256;
		if (i < 0x20 || i >= 0x7F && i < 0xA0 || i == 0xAD) {
			out.print(UNPRINTABLE_CHAR);
		} else {
			out.print((char) i);
		}
	}

	private static void printByte(byte b, PrintStream out) {
		String s = Integer.toString((b + 256) % 256, 16);
		if (s.length() == 1) {
			out.print('0');
		}
		out.print(s);
	}

}
