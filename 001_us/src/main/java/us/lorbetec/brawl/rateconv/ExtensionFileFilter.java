/*
 * Lets a Swing file chooser show every folder, so the user can browse into it, and each file whose
 * text after the last dot matches a listed extension.
 */
package us.lorbetec.brawl.rateconv;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files whose extension is in the list, in any case.
 */
public class ExtensionFileFilter extends FileFilter {

	private String description;
	private String[] extensions;

	public ExtensionFileFilter(String description, String[] extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		// With no dot, lastIndexOf gives -1, so the whole name is compared: "SONG.WAV" gives
		// "WAV", which matches "wav".
		String ext = name.substring(name.lastIndexOf('.') + 1);
		for (String e : extensions) {
			if (e.equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
