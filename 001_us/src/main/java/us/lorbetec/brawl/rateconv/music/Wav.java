package us.lorbetec.brawl.rateconv.music;

import java.io.File;
import java.io.IOException;

import us.lorbetec.brawl.rateconv.ProgressBox;

public class Wav extends NonLoopingMusic {

	public Wav(File input) throws MusicFileException, IOException,
			InterruptedException {
		super(input);
		// Because temporaryWavFile is null, this sets it to the input before SoX reads it.
		readValuesWithSox();
	}

	@Override
	public void createTemporaryWavFile(ProgressBox progressBox) {
		// Just return a pointer to the input file, since it's already a wav file
		temporaryWavFile = input;
	}
}
