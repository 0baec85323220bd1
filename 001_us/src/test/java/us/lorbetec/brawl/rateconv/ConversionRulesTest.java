/*
 * Checks the conversion rules end to end. Each case makes a tone with SoX, runs Music.create or
 * LoopTxtReader directly, and measures the result with soxi or SoX's stat. convert supplies the
 * tmp folder that create writes into, reads the loop.txt rules and sets the output extension.
 */
package us.lorbetec.brawl.rateconv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.lorbetec.brawl.rateconv.music.Wav;

public class ConversionRulesTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private File convert(File input, OptionSet opts, String ext) throws Exception {
		new File("tmp").mkdir();
		Wav music = new Wav(input);
		new LoopTxtReader().setLoops(music, opts.isLoopWav());
		opts.setOutputFormat(new OutputFormat(ext, ext, false));
		File out = new File(dir.getRoot(), music.getOutputName(ext));
		assertTrue(music.create(new ProgressBox(), opts, out));
		return out;
	}

	@Test
	public void loopTxtStartsAreRoundedUpToWholeBlocksKeepingTheLoopLength() throws Exception {
		// The blank and whitespace lines are skipped. Tabs separate the fields, and a name may
		// contain spaces.
		File f = ConverterJobsTest.loopTxt(dir.getRoot(), "\n \n\t\n100000\t\t1743439 Lava Reef Zone Act 1.wav\n28672 40000 exact.wav");
		LoopTxtReader reader = new LoopTxtReader(f);
		// A loop start is raised to a whole 14336-sample block: 100000 becomes 7*14336 = 100352.
		// The end moves by the same 352, so it becomes 1743791.
		assertEquals(100352, reader.getLoopStart("Lava Reef Zone Act 1.wav"));
		assertEquals(1743791, reader.getLoopEnd("Lava Reef Zone Act 1.wav"));
		assertEquals(28672, reader.getLoopStart("exact.wav"));
		assertEquals(-1, reader.getLoopStart("other.wav"));
	}

	@Test
	public void absoluteRateNeverRaisesAndFactorStopsAtTheMinimum() throws Exception {
		OptionSet opts = new OptionSet();
		opts.setConvertRate(OptionSet.RATE_ABSOLUTE);
		opts.setDefaultRate(32000);
		// 22050 is already under 32000, so it is not raised.
		assertEquals(22050, Audio.soxi(convert(Audio.tone(dir.getRoot(), "low.wav", 22050, 1, 0.5), opts, "wav"), "-r"));
		assertEquals(32000, Audio.soxi(convert(Audio.tone(dir.getRoot(), "high.wav", 48000, 1, 0.5), opts, "wav"), "-r"));

		opts = new OptionSet();
		opts.setConvertRate(OptionSet.RATE_RELATIVE);
		opts.setRateFactor(0.25);
		opts.setMinimumRate(16000);
		// 44100 * 0.25 = 11025 is under the minimum 16000, so the minimum is used.
		assertEquals(16000, Audio.soxi(convert(Audio.tone(dir.getRoot(), "a.wav", 44100, 1, 0.5), opts, "flac"), "-r"));
		// 12000 * 0.25 = 3000, but the floor is min(16000, 12000) = 12000, so the rate stays
		// 12000.
		assertEquals(12000, Audio.soxi(convert(Audio.tone(dir.getRoot(), "b.wav", 12000, 1, 0.5), opts, "flac"), "-r"));
	}

	@Test
	public void decibelsAmplifyAndLoopTrimCutsAtTheLoopEnd() throws Exception {
		File loopTxt = ConverterJobsTest.loopTxt(dir.getRoot(), "0 30000 trim.wav");
		Wav music = new Wav(Audio.tone(dir.getRoot(), "trim.wav", 44100, 2, 1));
		new LoopTxtReader(loopTxt).setLoops(music, true);
		OptionSet opts = new OptionSet();
		opts.setAmpType(OptionSet.DB_TYPE);
		// 6.0206 dB is a factor of 2, so the tone's peak of 0.25 becomes 0.5.
		opts.setAmpAmount(6.0206);
		opts.setLoopTrim(true);
		opts.setOutputFormat(new OutputFormat("Ogg Vorbis", "ogg", false));
		File out = new File(dir.getRoot(), "trim.ogg");
		assertTrue(music.create(new ProgressBox(), opts, out));
		// The loop starts at 0, which is already a whole block, so trimming cuts exactly at the
		// loop end of 30000.
		assertEquals(30000, Audio.soxi(out, "-s"));
		assertEquals(2, Audio.soxi(out, "-c"));
		assertEquals(0.5, Audio.peak(out), 0.03);

		// more than two channels is refused, and create says so
		Wav surround = new Wav(Audio.tone(dir.getRoot(), "five.wav", 44100, 5, 0.2));
		assertFalse(surround.create(new ProgressBox(), opts, new File(dir.getRoot(), "five.ogg")));
	}

	@Test
	public void chooserFiltersIgnoreCaseAndJoinTheLists() {
		// Joins the SoX list with upper-case entries. ".brstm" is in the vgmstream list, which is
		// not joined here.
		ExtensionFileFilter filter = new ExtensionFileFilter("VGM", Shared.concat(new String[][] {FileExtensions.SOX, {"VGM", "VGZ"}}));
		assertTrue(filter.accept(new File("song.vgz")));
		assertTrue(filter.accept(new File("SONG.WAV")));
		assertFalse(filter.accept(new File("song.brstm")));
	}
}
