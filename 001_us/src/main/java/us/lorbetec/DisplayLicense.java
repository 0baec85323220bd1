package us.lorbetec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a license text file in a scrollable text area. A file that cannot be read is named in
 * its place.
 */
public class DisplayLicense extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public DisplayLicense(String text) {
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		this.setViewportView(area);
	}

	public static DisplayLicense newInstanceFromFile(String filename) {
		String text;
		try {
			text = new String(Files.readAllBytes(new File(filename).toPath()), "UTF-8");
		} catch (IOException e) {
			text = filename + " could not be found.";
		}
		return new DisplayLicense(text);
	}
}
