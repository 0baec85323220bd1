/*
 * Describes one output choice (display name, file extension, and whether the format can store loop
 * points) and builds, once at class load, the fixed list offered in OptionDialog's combo box.
 * LOGG, Ogg Vorbis, FLAC and WAV are always included. BRSTM is added only when Shared reports one
 * of its encoders as available, and MP3 only when libmp3lame.dll exists in Shared.SOX_DIR.
 */
package us.lorbetec.brawl.rateconv;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OutputFormat {

	private String displayName;
	private String ext;
	private boolean canLoop;
	
	public static List<OutputFormat> list;
	static {
		List<OutputFormat> newlist = new ArrayList<OutputFormat>(6);
		if(Shared.isSbbAvailable() || Shared.isDspadpcmAvailable())
			newlist.add(new OutputFormat("BRSTM (Wii)", "brstm", true));
		newlist.add(new OutputFormat("LOGG (looping Ogg)", "logg", true));
		if((new File(Shared.SOX_DIR + File.separator + "libmp3lame.dll")).exists())
			newlist.add(new OutputFormat("MP3", "mp3", false));
		newlist.add(new OutputFormat("Ogg Vorbis", "ogg", false));
		newlist.add(new OutputFormat("FLAC", "flac", false));
		newlist.add(new OutputFormat("WAV", "wav", false));
		// The list is wrapped as unmodifiable, so callers cannot change the choices after loading.
		list = Collections.unmodifiableList(newlist);
	}

	public OutputFormat(String displayName, String ext, boolean canLoop) {
		this.displayName = displayName;
		this.ext = ext;
		this.canLoop = canLoop;
	}
	
	/**
	 * The combo box shows this text for each entry.
	 */
	@Override
	public String toString() {
		return displayName;
	}

	public String getExt() {
		return ext;
	}
	
	public boolean canLoop() {
		return canLoop;
	}
}
