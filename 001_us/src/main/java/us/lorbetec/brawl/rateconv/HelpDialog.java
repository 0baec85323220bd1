/*
 * Builds a modal help window whose only content is a tabbed pane plus an OK button. Three tabs
 * show fixed HTML texts through CustomScrollPane, all sharing the STYLE block whose bb class marks
 * option names. The remaining tabs load license text files through DisplayLicense, including a
 * nested tabbed pane of six component licenses. The constructor builds everything and calls pack()
 * last, so the window size comes from the preferred sizes set on each tab. Both the OK button and
 * the window close box end in dispose().
 */
package us.lorbetec.brawl.rateconv;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import us.lorbetec.CustomScrollPane;
import us.lorbetec.DisplayLicense;

public class HelpDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	// CSS
	private static final String STYLE = "<style>p {margin-bottom: 4px;font-weight: normal;font-size: 9px;}.bb {color: blue;font-weight: bold;}</style>";

	/**
	 * Built once, when the class is initialised, so Shared.SOX_DIR is spliced in with the value it
	 * has at that moment. Red text marks literal examples, such as the loop.txt line format of
	 * loop start, loop end and file name.
	 */
	public static final String HELP = "<html>" + STYLE
			+ "<p><i>Options available in BRSTM Converter "
			+ "3.2.1"
			+ "</i></p>"
			+ "<hr/><p><b>Looping options:</b></p>"
			+ "<p><font class=\"bb\">Loop files start to end:</font> If enabled, Rate Converter will loop normally non-looping input<br/>"
			+ "formats, such as FLAC and MP3. Either way, it will first look for a file called loop.txt,<br/>"
			+ "which should contain information in the format:</p>"
			+ "<p><font color=\"red\">loopStart loopEnd filename_here.[wav,flac,ogg]</font></p>"
			+ "<p>For example:</p>"
			+ "<p><font color=\"red\">86016 1743439 Lava Reef Zone Act 1.wav</font></p>"
			+ "<p>If loop.txt has information for a particular file, that will override the value of this checkbox.</p>"
			+ "<p>For looping inputs, such as BRSTM or .hps, the original loop points will be preserved.</p>"

			+ "<hr/><p><b>Format options:</b></p>"
			+ "<p><font class=\"bb\">Output as:</font> changes the output format. BRSTM (the format used in Super Smash Bros.<br/>"
			+ "Brawl) is the default, but the program can also make output files in Ogg Vorbis, .logg<br/>"
			+ "(looping Ogg), FLAC or WAV formats. If libmp3lame.dll is present in the "
			+ Shared.SOX_DIR
			+ " folder,<br/>"
			+ "you can output to MP3 as well. You can get libmp3lame.dll from: <font color=\"red\">http://j.mp/mp3encoder</font></p>"
			+ "<p><font class=\"bb\">Default rate:</font> sets the sample rate used for rendering VGM files. It also sets the rate<br/>"
			+ "that files will be converted to if \"adjust to absolute rate\" is checked.</p>"

			+ "<hr/><p><b>Filesize options:</b></p>"
			+ "<p><font class=\"bb\">Convert to mono:</font> combines the channels into one, while keeping the overall volume.<br/>"
			+ "For an uncompressed stereo file, converting to mono will cut the filesize in half.</p>"
			+ "<p><font class=\"bb\">Abjust to absolute rate:</font> converts the selected files to the \"default\" sample rate,<br/>"
			+ "unless their current rate is equal or less. (Raising the sample rate would increase<br/>"
			+ "filesize but not quality.)</p>"
			+ "<p><font class=\"bb\">Rate by factor of:</font> converts the selected files to a lower sample rate,<br/>"
			+ "equal to the current rate times the number entered (must be between 0 and 1.)<br/>"
			+ "For example, entering 0.5 in this field would cut the sample rate in half.</p>"
			+ "<p><font class=\"bb\">Don't go below [number]:</font> don't change the sample rate of the source file if the new rate<br/>"
			+ "would be below the given number. This can be used when adjusting the rate by a factor.</p>"

			+ "<hr/><p><b>Volume options:</b></p>"
			+ "<p><font class=\"bb\">Adjustment in dB:</font> Makes the audio louder or quieter by the given amount of decibels.</p>"
			+ "<p><font class=\"bb\">Amplify by a factor of:</font> Takes an factor by which to amplify the audio. For example,<br/>"
			+ "a value of 2.0 would double the amplitude while a value of 0.5 would cut it in half.</p>"
			+ "</html>";

	/**
	 * Unlike HELP and CREDITS, this field is not final; each new dialog reads whatever value it
	 * holds when the constructor runs.
	 */
	public static String ABOUT = "<html>" + STYLE
			+ "<p><b>About BRSTM Converter "
			+ "3.2.1"
			+ "</b> - <span class=\"bb\">http://brstm-tools.example/brawl/rateconv</span></p>"
			+ "<p>This program is written in Java. It acts as a wrapper to other programs to produce<br/>"
			+ "BRSTM files for Super Smash Bros. Brawl.</p>"
			+ "<p>Note: any audio format supported by vgmstream or SoX is accepted as an input format.<br/>"
			+ "For looping input tracks, if the output is BRSTM or .logg, the loop points will be preserved.</p>"
			+ "</html>";

	/**
	 * Like the other texts, it starts with <html> so that the label renders it as HTML rather than
	 * as plain text.
	 */
	public static final String CREDITS = "<html>" + STYLE
			+ "<p><b>SoX</b> (http://sox.sf.net) is used to process input files in standard audio formats, such as WAV<br/>"
			+ "and FLAC, and to execute operations such as changing the sample rate and amplifying audio.<br/>"
			+ "SoX also uses libmad.dll (included - see COPYING.txt) to decode MP3 files.</p>"
			+ "<p><b>test.exe</b> from vgmstream (http://vgmstream.sf.net) is used to process input files in formats<br/>"
			+ "used by video games, such as BRSTM (Brawl's format or newer versions) and HPS.</p>"
			+ "<p><b>Standalone BRSTM Builder</b> (http://brstm-tools.example/brawl/standalonebrstm) uses BrawlLib (the library<br/>"
			+ "behind BrawlBox) to build BRSTMs from WAV files. It is written in C# (using the .NET Framework 4.0).</p>"
			+ "<p><b>Revolution B</b> (from http://hcs64.com/vgm_ripping.html) is used to create BRSTM files from<br/>"
			+ "DSP files. I've ported the BRSTM-building to Java to make the program run slightly faster.</p>"
			+ "<p><b>VGMPlay</b> (http://vgm.mdscene.net/forum/viewtopic.php?t=112) is the official VGM player<br/>"
			+ "application. Its dump-to-WAV feature is used to convert VGM and VGZ files to WAV.</p>"
			+ "<p><b>jvorbiscomment</b> (https://sites.google.com/site/cruxic/jvorbiscomment) is a Java library used to<br/>"
			+ "write comments to Ogg files. It's used when using .logg as the output format.</html>";

	/**
	 * Tabs appear in the order of the addTab calls: About, Help, Credits, COPYING, GPL 2.0, then
	 * the nested license pane.
	 */
	public HelpDialog() {
		this.setLayout(new BorderLayout());
		// APPLICATION_MODAL blocks input to every other window of the application while this
		// dialog is visible, so a caller's setVisible(true) returns only once the dialog is
		// hidden.
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL); // modal dialog box
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// One Dimension object serves all three text tabs; the tabbed pane's preferred size
		// follows its largest tab.
		Dimension standard = new Dimension(550, 300);
		JTabbedPane tabbed = new JTabbedPane();
		this.add(tabbed, BorderLayout.CENTER);
		tabbed.addTab("About", new CustomScrollPane(ABOUT, standard));
		tabbed.addTab("Help", new CustomScrollPane(HELP, standard));
		tabbed.addTab("Credits", new CustomScrollPane(CREDITS, standard));

		// The license tabs use a wider, shorter 600 by 250 size, set on each DisplayLicense after
		// it is created.
		Dimension wide = new Dimension(600, 250);
		DisplayLicense dl = DisplayLicense
				.newInstanceFromFile("COPYING.txt");
		dl.setPreferredSize(wide);
		tabbed.addTab("COPYING", dl);
		// Reassigning dl does not remove the first license component, which the tabbed pane
		// already holds.
		dl = DisplayLicense.newInstanceFromFile("gpl-2.0.txt");
		dl.setPreferredSize(wide);
		tabbed.addTab("GPL 2.0", dl);

		JTabbedPane libLicenses = new JTabbedPane();
		tabbed.addTab("COPYING for Included Software", libLicenses);
		// gpl-2.0.txt is loaded a second time here because a Swing component can have only one
		// parent, so the GPL 2.0 tab's instance cannot be reused.
		libLicenses.addTab("SoX and libmad",
				DisplayLicense.newInstanceFromFile("gpl-2.0.txt"));
		// The remaining paths are joined with File.separator under Shared.VGMSTREAM_DIR, so the
		// separator matches the running platform.
		libLicenses.addTab("vgmstream",
				DisplayLicense.newInstanceFromFile(Shared.VGMSTREAM_DIR
						+ File.separator + "COPYING"));
		libLicenses.addTab("libvorbis", DisplayLicense
				.newInstanceFromFile(Shared.VGMSTREAM_DIR + File.separator
						+ "libvorbis-1.2.0.COPYING.txt"));
		libLicenses.addTab("libogg",
				DisplayLicense.newInstanceFromFile(Shared.VGMSTREAM_DIR
						+ File.separator + "libogg-1.1.3.COPYING.txt"));
		libLicenses.addTab("mpg123",
				DisplayLicense.newInstanceFromFile(Shared.VGMSTREAM_DIR
						+ File.separator + "mpg123-1.4.3.COPYING.txt"));
		libLicenses.addTab("g7221",
				DisplayLicense.newInstanceFromFile(Shared.VGMSTREAM_DIR
						+ File.separator + "g7221-gen-lic.txt"));

		// The count 6 must match the libLicenses.addTab calls above. An extra tab would keep its
		// default size, and one fewer tab makes getComponentAt(5) throw IndexOutOfBoundsException.
		for (int i = 0; i < 6; i++) { // 6 = number of components in this tabbed
										// pane
			libLicenses.getComponentAt(i).setPreferredSize(wide);
		}

		JPanel okPanel = new JPanel();
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Hiding the dialog first ends the modal block, so the caller waiting on
				// setVisible(true) resumes.
				HelpDialog.this.setVisible(false);
				// dispose() releases the dialog's native window resources.
				HelpDialog.this.dispose();
			}

		});
		okPanel.add(ok);
		this.add(okPanel, BorderLayout.SOUTH);
		// This must run after every tab and preferred size is in place, because pack() computes
		// the window size from the current preferred sizes.
		this.pack();
	}
}
