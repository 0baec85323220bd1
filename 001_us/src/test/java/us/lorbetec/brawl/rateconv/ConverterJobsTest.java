/*
 * Runs the converter's jobs end to end through ConverterRun. Each test passes a callback that
 * drives the windows the program opens, or null, and then checks the exit status, the printed
 * text, the dialog texts and the files in the shared output folder. Audio makes the inputs and
 * measures the outputs. The tests share the output folder and tmp, so clearOutput empties the
 * folder before each test.
 */
package us.lorbetec.brawl.rateconv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The converter's jobs, started from its Main in the stand-in folder.
 */
public class ConverterJobsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void clearOutput() {
		// listFiles gives null when the folder does not exist yet, and the loop then does nothing.
		File[] old = Shared.OUTPUT_DIR.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
	}

	@Test
	public void helpUnknownOptionsAndStartUpWarnings() throws Exception {
		// Even with --help, the start-up warning about BrawlLib.dll still appears as a dialog.
		ConverterRun run = ConverterRun.run(null, "--help");
		assertEquals(0, run.status);
		assertTrue(run.out, run.out.contains("-noopts: Don't show the options dialog."));
		assertTrue(run.dialogs.toString(), run.dialogs.toString().contains("BrawlLib.dll is not present"));

		run = ConverterRun.run(null, "-x");
		assertEquals(1, run.status);
		assertTrue(run.out.contains("Unrecognized argument: -x"));

		// SoX is renamed away only for this run. The finally block renames it back, so later tests
		// still find it even if run throws.
		File sox = new File(Shared.SOX_DIR, "sox.exe"), away = new File(Shared.SOX_DIR, "sox.exe.away");
		assertTrue(sox.renameTo(away));
		try {
			run = ConverterRun.run(null, "--help");
		} finally {
			away.renameTo(sox);
		}
		assertEquals(1, run.status);
		assertTrue(run.dialogs.get(0).contains("sox.exe is not present in the \"sox\" folder."));
	}

	/**
	 * Writes a '#' header line and then the given rules as loop.txt. ConversionRulesTest uses this
	 * helper too.
	 */
	static File loopTxt(File dir, String line) throws Exception {
		File loopTxt = new File(dir, "loop.txt");
		FileWriter w = new FileWriter(loopTxt);
		w.write("# start end name\n" + line + "\n");
		w.close();
		return loopTxt;
	}

	@Test
	public void commandLineOptionsAndLoopsReachTheBrstm() throws Exception {
		File looped = Audio.tone(dir.getRoot(), "looped.wav", 44100, 2, 3);
		File plain = Audio.tone(dir.getRoot(), "plain.flac", 44100, 2, 2);
		File loopTxt = loopTxt(dir.getRoot(), "20000 100000 looped.wav");

		// Mono, half the rate, twice the amplitude and a loop file. The missing input is only
		// reported, and the status stays 0.
		ConverterRun run = ConverterRun.run(null, "-m", "-r", "0.5", "-a", "2", "-l", loopTxt.getPath(),
				looped.getPath(), plain.getPath(), "missing.wav");
		assertEquals(0, run.status);
		assertTrue(run.out.contains("Not found: [missing.wav]"));
		File brstm = ConverterRun.output("looped.brstm");
		String probe = Audio.probe(brstm);
		// Mono at 22050 Hz shows that -m and -r 0.5 were applied, and a peak of 0.5 shows that -a
		// 2 doubled the 0.25 tone.
		assertTrue(probe, probe.contains("codec_name=adpcm_thp\nsample_rate=22050\nchannels=1\n"));
		assertEquals(0.5, Audio.peak(Audio.decode(brstm)), 0.03);
		// 20000 to 100000 moves to 28672 to 108672 (a 14336 block), then to half the rate
		String meta = Audio.meta(brstm);
		// The total of 54336 is the moved loop end at half the rate, so the audio after the loop
		// end is not kept.
		assertTrue(meta, meta.contains("loop start: 14336 samples") && meta.contains("stream total samples: 54336 "));
		// plain.flac has no loop.txt entry but still loops from sample 0. -noloop removes that
		// loop.
		assertTrue(Audio.meta(ConverterRun.output("plain.brstm")).contains("loop start: 0 samples"));

		run = ConverterRun.run(null, "-noloop", plain.getPath());
		assertFalse(Audio.meta(ConverterRun.output("plain.brstm")).contains("loop start"));
	}

	/** Picks the output format and the looping box in the options dialog, then OK. */
	static ConverterRun.Answer dialog(final String format, final boolean loop, final String rateFactor) {
		return (w, text) -> {
			if (!(w instanceof OptionDialog)) {
				return false;
			}
			// The components are changed on the event dispatch thread. Radio button 5 is the rate
			// factor, text field 2 is its value, and the second check box is the looping box.
			SwingUtilities.invokeLater(() -> {
				List<JRadioButton> radios = ConverterRun.find(w, JRadioButton.class);
				ConverterRun.find(w, javax.swing.JCheckBox.class).get(1).setSelected(loop);
				if (rateFactor != null) {
					radios.get(5).setSelected(true);
					ConverterRun.find(w, JTextField.class).get(2).setText(rateFactor);
				}
				// The format is found by its display name in OutputFormat.list, so the order of
				// the list does not matter.
				for (int i = 0; i < OutputFormat.list.size(); i++) {
					if (OutputFormat.list.get(i).toString().equals(format)) {
						ConverterRun.find(w, JComboBox.class).get(0).setSelectedIndex(i);
					}
				}
			});
			ConverterRun.click(w, "OK");
			return true;
		};
	}

	@Test
	public void brstmKeepsItsLoopAndComesBackAsALoggWithIt() throws Exception {
		File looped = Audio.tone(dir.getRoot(), "looped.wav", 44100, 2, 3);
		ConverterRun.run(null, "-l", loopTxt(dir.getRoot(), "20000 100000 looped.wav").getPath(), looped.getPath());
		File brstm = new File(dir.getRoot(), "back.brstm");
		assertTrue(ConverterRun.output("looped.brstm").renameTo(brstm));
		String probe = Audio.probe(brstm);
		// A duration of 108672 is the loop end after the start moved up to 28672.
		assertTrue(probe, probe.contains("codec_name=adpcm_thp\nsample_rate=44100\nchannels=2\nduration_ts=108672"));
		assertTrue(Audio.meta(brstm).contains("loop start: 28672 samples"));
		File input = new File(dir.getRoot(), "input.wav");
		// The input is trimmed to the same 108672 samples so that the two files can be mixed
		// sample for sample.
		Audio.exec("sox", looped.getPath(), input.getPath(), "trim", "0", "108672s");
		File decoded = Audio.decode(brstm);
		// Mixing the input with the inverted decode leaves only the coding error. The peak check
		// keeps a silent decode from passing on a small RMS.
		String difference = Audio.exec("sox", "-m", "-v", "1", input.getPath(), "-v", "-1",
				decoded.getPath(), "-n", "stat");
		assertTrue(difference, Audio.peak(decoded) > 0.2);
		// Pulls the number after "RMS amplitude:" out of SoX's stat text.
		double rms = Double.parseDouble(difference.replaceAll("(?s).*RMS     amplitude:\\s*([0-9.]+).*", "$1"));
		assertTrue(difference, rms < 0.01);

		File plain = Audio.tone(dir.getRoot(), "plain.wav", 44100, 1, 1);
		// The BRSTM is read back at half the rate: the loop start is 28672/2 = 14336 and the loop
		// length is (108672 - 28672)/2 = 40000.
		ConverterRun.run(dialog("LOGG (looping Ogg)", true, "0.5"), brstm.getPath(), plain.getPath());
		String tags = Audio.tags(ConverterRun.output("back.logg"));
		assertTrue(tags, tags.contains("TAG:LOOPSTART=14336") && tags.contains("TAG:LOOPLENGTH=40000"));
		assertEquals(54336, Audio.soxi(ConverterRun.output("back.logg"), "-s"));
		tags = Audio.tags(ConverterRun.output("plain.logg"));
		// A 1-second tone at 44100 Hz becomes 22050 samples, and it loops whole from 0.
		assertTrue(tags, tags.contains("TAG:LOOPSTART=0") && tags.contains("TAG:LOOPLENGTH=22050"));

		ConverterRun.run(dialog("LOGG (looping Ogg)", false, null), plain.getPath());
		assertFalse(Audio.tags(ConverterRun.output("plain.logg")).contains("LOOPSTART"));
		// No rate factor was chosen in this run, so all 44100 samples remain.
		assertEquals(44100, Audio.soxi(ConverterRun.output("plain.logg"), "-s"));
	}

	@Test
	public void optionsDialogChoicesReachTheOutput() throws Exception {
		File stereo = Audio.tone(dir.getRoot(), "stereo.wav", 44100, 2, 1);
		final StringBuilder help = new StringBuilder();
		// loop.txt in the working directory is read without -l, since this run passes none. It is
		// deleted after the run so that it cannot affect the other tests.
		File loopTxt = loopTxt(new File("."), "20000 30000 stereo.wav");
		ConverterRun run = ConverterRun.run(new ConverterRun.Answer() {
			OptionDialog options;
			public boolean answer(Window w, String text) {
				if (w instanceof OptionDialog) {
					// The dialog is kept in the field so that the Help branch can press its OK
					// once the help window has been read.
					options = (OptionDialog) w;
					ConverterRun.click(w, "Convert to mono");
					List<JRadioButton> factors = ConverterRun.find(w, JRadioButton.class);
					List<JTextField> fields = ConverterRun.find(w, JTextField.class);
					SwingUtilities.invokeLater(() -> {
						factors.get(2).setSelected(true);  // amplitude factor
						fields.get(1).setText("2");
						factors.get(5).setSelected(true);  // rate factor
						fields.get(2).setText("0.5");
						// "abc" in the default rate field must produce the two error dialogs
						// checked below.
						fields.get(3).setText("abc");      // default rate
						@SuppressWarnings("unchecked")
						JComboBox<OutputFormat> formats = ConverterRun.find(w, JComboBox.class).get(0);
						help.append(OutputFormat.list);
						// The last format in the list gives the .wav output checked below.
						formats.setSelectedIndex(formats.getItemCount() - 1);
					});
					ConverterRun.click(w, "Trim to end of first loop");
					ConverterRun.click(w, "Help");
					return true;
				}
				if (w instanceof HelpDialog) {
					JTabbedPane tabs = ConverterRun.find(w, JTabbedPane.class).get(0);
					for (int i = 0; i < tabs.getTabCount(); i++) {
						help.append(tabs.getTitleAt(i)).append(';');
					}
					// The help window is closed after its tab titles are read, and then OK is
					// pressed on the options dialog.
					SwingUtilities.invokeLater(w::dispose);
					ConverterRun.click(options, "OK");
					return true;
				}
				return false;
			}
		}, stereo.getPath());
		loopTxt.delete();
		assertEquals(0, run.status);
		assertTrue(help.toString(), help.toString().contains("About;Help;Credits;COPYING;"));
		assertTrue(help.toString(), help.toString().contains("[BRSTM (Wii), LOGG (looping Ogg), MP3, "));
		assertTrue(run.dialogs.toString(), run.dialogs.toString().contains("abc is not a number."));
		assertTrue(run.dialogs.toString(), run.dialogs.toString().contains("The sample rate abc is not a positive integer."));
		File wav = ConverterRun.output("stereo.wav");
		assertEquals(1, Audio.soxi(wav, "-c"));
		assertEquals(22050, Audio.soxi(wav, "-r"));
		assertEquals(0.5, Audio.peak(wav), 0.03);
		// the loop end 30000 moves with its start to 38672, then to half the rate
		assertEquals(19336, Audio.soxi(wav, "-s"));

		// Cancelling the options dialog still ends with status 0.
		run = ConverterRun.run((w, text) -> {
			if (w instanceof OptionDialog) {
				ConverterRun.click(w, "Cancel");
				return true;
			}
			return false;
		}, stereo.getPath());
		assertEquals(0, run.status);
	}

	@Test
	public void fileChooserPicksAGameFormatInputReadByVgmstream() throws Exception {
		File wav = Audio.tone(dir.getRoot(), "tone.wav", 32000, 2, 1);
		final File adx = new File(dir.getRoot(), "game.adx");
		// ffmpeg makes an ADX file, an extension that only vgmstream reads.
		Audio.exec("ffmpeg", "-v", "error", "-i", wav.getPath(), "-c:a", "adpcm_adx", adx.getPath());
		ConverterRun run = ConverterRun.run((w, text) -> {
			List<JFileChooser> choosers = ConverterRun.find(w, JFileChooser.class);
			if (choosers.isEmpty()) {
				return false;
			}
			SwingUtilities.invokeLater(() -> {
				choosers.get(0).setSelectedFiles(new File[] {adx});
				choosers.get(0).approveSelection();
			});
			return true;
		}, "-noopts");
		assertEquals(0, run.status);
		String meta = Audio.meta(ConverterRun.output("game.brstm"));
		assertTrue(meta, meta.contains("sample rate: 32000 Hz\nchannels: 2\n"));
		// This ADX file has no loop, so the BRSTM has none either.
		assertFalse(meta, meta.contains("loop start"));
	}

	@Test
	public void closingTheProgressWindowStopsAfterTheFileAndTheSummaryListsFailures() throws Exception {
		File a = Audio.tone(dir.getRoot(), "a.wav", 44100, 2, 2);
		File b = Audio.tone(dir.getRoot(), "b.wav", 44100, 2, 2);
		File bad = new File(dir.getRoot(), "bad.wav");
		new FileWriter(bad).append("not audio").close();
		ConverterRun run = ConverterRun.run((w, text) -> {
			if (w instanceof JFrame && ((JFrame) w).getContentPane() instanceof ProgressBox
					&& "BRSTM Converter 3.2.1".equals(((JFrame) w).getTitle())) {
				// Sends a close request to the progress frame. The file being converted still
				// finishes, but no later file is started.
				SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
				return true;
			}
			return false;
		}, "-noopts", bad.getPath(), a.getPath(), b.getPath());
		assertEquals(0, run.status);
		String summary = run.dialogs.get(run.dialogs.size() - 1);
		// The summary is the last dialog. bad.wav failed, a.wav was made, and b.wav was never
		// started.
		assertTrue(summary, summary.startsWith("Files made:\noutput" + File.separator + "a.brstm\n"));
		assertTrue(summary, summary.contains("Files that could not be read:\n" + bad.getPath()));
		assertFalse(ConverterRun.output("b.brstm").exists());
	}

	private File vgm(String name, int total, int loopSamples, boolean gzip) throws Exception {
		// Writes only a 0x40-byte little-endian VGM header: the magic, the total samples at 0x18,
		// the loop offset at 0x1C (non-zero only when looping) and the loop sample count at 0x20.
		// gzip turns it into the .vgz form.
		java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(0x40).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		h.put("Vgm ".getBytes("US-ASCII")).putInt(0x18, total).putInt(0x1C, loopSamples > 0 ? 0x40 : 0).putInt(0x20, loopSamples);
		File f = new File(dir.getRoot(), name);
		java.io.OutputStream out = new java.io.FileOutputStream(f);
		if (gzip) {
			out = new java.util.zip.GZIPOutputStream(out);
		}
		out.write(h.array());
		out.close();
		return f;
	}

	@Test
	public void vgmAndVgzAreRenderedAtTheChosenRateWithTheirLoop() throws Exception {
		// 441000 samples with a 220500-sample loop puts the loop start at 441000 - 220500 =
		// 220500.
		File song = vgm("song.vgm", 441000, 220500, false);
		File plain = vgm("plain.vgz", 88200, 0, true);
		File fake = new File(dir.getRoot(), "fake.vgm");
		new FileWriter(fake).append("not a VGM file at all").close();
		ConverterRun run = ConverterRun.run(null, "-d", "32000", song.getPath(), plain.getPath(), fake.getPath());
		// the loop start 220500 moves up to 229376, a whole block, then to 32000 Hz
		String meta = Audio.meta(ConverterRun.output("song.brstm"));
		assertTrue(meta, meta.contains("sample rate: 32000 Hz"));
		// 229376 * 32000 / 44100 gives 166440. The end moves up by the same 8876 samples to
		// 449876, and 449876 * 32000 / 44100 gives 326440.
		assertTrue(meta, meta.contains("loop start: 166440 samples") && meta.contains("stream total samples: 326440 "));
		meta = Audio.meta(ConverterRun.output("plain.brstm"));
		// The 88200 samples of plain.vgz at 32000 Hz give 64000, with no loop.
		assertTrue(meta, meta.contains("stream total samples: 64000 ") && !meta.contains("loop start"));
		String summary = run.dialogs.get(run.dialogs.size() - 1);
		// The text file named .vgm fails its header check and is listed as unreadable.
		assertTrue(summary, summary.contains("Files that could not be read:\n" + fake.getPath()));
	}
}
