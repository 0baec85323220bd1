package us.lorbetec.brawl.common2;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * Writes .dat files laid out as DatFile reads them, and finds components in windows.
 */
public class TestDat {

	/** Sections named as given, with the given bodies, in that order. */
	public static File write(File f, String[] names, byte[][] bodies) throws IOException {
		int dataLength = 0, namesLength = 0;
		for (int i = 0; i < names.length; i++) {
			dataLength += bodies[i].length;
			namesLength += names[i].length() + 1;
		}
		ByteBuffer b = ByteBuffer.allocate(0x20 + dataLength + 8 * names.length + namesLength);
		b.putInt(b.capacity()).putInt(dataLength).putInt(0).putInt(names.length);
		b.position(0x20);
		for (byte[] body : bodies) {
			b.put(body);
		}
		int data = 0, name = 0;
		for (int i = 0; i < names.length; i++) {
			b.putInt(data).putInt(name);
			data += bodies[i].length;
			name += names[i].length() + 1;
		}
		for (String n : names) {
			b.put(n.getBytes("US-ASCII")).put((byte) 0);
		}
		FileOutputStream out = new FileOutputStream(f);
		out.write(b.array());
		out.close();
		return f;
	}

	/** Two 1P All-Star sections and a 2P one: stages 1, 2, 3, none; opponents Mario, DK, Link, none. */
	public static File allStar(File f) throws IOException {
		byte[][] bodies = new byte[3][];
		for (int i = 0; i < 3; i++) {
			ByteBuffer b = ByteBuffer.allocate(340);
			b.putInt(1).putInt(2).putInt(3).putInt(0xFF);
			b.put(20, (byte) 0).put(100, (byte) 1).put(180, (byte) 2).put(260, (byte) 0x3E);
			bodies[i] = b.array();
		}
		return write(f, new String[] {"Stage01Tbl", "Stage02Tbl", "Stage01Tbl2p"}, bodies);
	}

	/** Two event match sections of three opponents (Mario, Yoshi, Fox), scale 1.0: on Battlefield, on stage 0x80. */
	public static File event(File f) throws IOException {
		byte[][] bodies = new byte[2][];
		for (int i = 0; i < 2; i++) {
			ByteBuffer b = ByteBuffer.allocate(80 + 56 * 3);
			b.put(31, (byte) (i == 0 ? 1 : 0x80));
			for (int n = 1; n <= 3; n++) {
				b.put(24 + 56 * n, new byte[] {0, 5, 7}[n - 1]);
				b.putFloat(24 + 56 * n + 4, 1.0f);
			}
			bodies[i] = b.array();
		}
		return write(f, new String[] {"Stage01Tbl", "Stage02Tbl"}, bodies);
	}

	public static JButton button(Container c, String text) {
		for (JButton b : findAll(c, JButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static <T> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(findAll((Container) child, type));
			}
		}
		return found;
	}
}
