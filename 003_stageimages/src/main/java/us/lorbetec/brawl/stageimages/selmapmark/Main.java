package us.lorbetec.brawl.stageimages.selmapmark;

/**
 * The main class for MenSelmapMark.
 */
public class Main {
	private static String USAGE = "Usage: (this program) [ filename ]\n"
			+ "or\n" + "Usage: (this program) -auto [ filenames ... ]";

	/**
	 * The main method of MenSelmapMark.
	 * 
	 * @param args
	 *            Pass in <tt>--help</tt>, <tt>-auto &lt;filenames&gt;</tt> or <tt>&lt;filename&gt;</tt>
	 */
	public static void main(String[] args) {
		// Only the first argument picks the mode. In GUI mode, any arguments after the filename
		// are ignored.
		if (args.length == 0) {
			// normal mode
			new GUI(null);
		} else if (args[0].equals("-auto")) {
			// "-auto" with no files is a usage error and exits with status 1, unlike "--help",
			// which exits with 0.
			if (args.length == 1) {
				System.err.println(USAGE);
				System.exit(1);
			} else {
				// Drops the "-auto" flag, so "-auto a.png b.png" passes {"a.png", "b.png"}.
				String[] fileList = new String[args.length - 1];
				System.arraycopy(args, 1, fileList, 0, fileList.length);
				BatchConversion.run(fileList);
			}
		} else if (args[0].equals("--help")) {
			System.out.println(USAGE);
			System.exit(0);
		} else {
			// GUI
			new GUI(args[0]);
		}
	}
}
