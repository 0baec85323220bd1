package us.lorbetec.brawl.rateconv;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Tool folders and helpers that the converter's classes share. The folders are resolved against
 * the working directory, which holds the "sox" and "tools" folders.
 */
public class Shared {

	public static final String SOX_DIR = "sox";
	public static final String VGMSTREAM_DIR = "tools";
	public static final String VGMPLAY_DIR = "tools";
	public static final String STANDALONEBRSTMBUILDER_DIR = "tools";
	public static final String DSPADPCM_DIR = "tools";

	public static final File OUTPUT_DIR = new File("output");

	public static void errorDialog(String message) {
		System.err.println(message);
		JOptionPane.showMessageDialog(null, message, "BRSTM Converter 3.2.1", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Joins the arrays in order: {{"a"}, {"b", "c"}} gives {"a", "b", "c"}.
	 */
	public static String[] concat(String[][] arrays) {
		int length = 0;
		for (String[] array : arrays) {
			length += array.length;
		}
		String[] result = new String[length];
		int i = 0;
		for (String[] array : arrays) {
			System.arraycopy(array, 0, result, i, array.length);
			i += array.length;
		}
		return result;
	}

	/**
	 * True when StandaloneBRSTMBuilder.exe is there and can be started. It is tried once, when this
	 * class is first used, not again for each file.
	 */
	private static final boolean SBB_AVAILABLE = sbbStarts();

	public static boolean isSbbAvailable() {
		return SBB_AVAILABLE;
	}

	private static boolean sbbStarts() {
		File sbb = new File(STANDALONEBRSTMBUILDER_DIR + File.separator + "StandaloneBRSTMBuilder.exe");
		if (!sbb.exists()) {
			return false;
		}
		try {
			new ProcessBuilder(sbb.getPath()).start().waitFor();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isDspadpcmAvailable() {
		return new File(DSPADPCM_DIR + File.separator + "dspadpcm.exe").exists();
	}
}
