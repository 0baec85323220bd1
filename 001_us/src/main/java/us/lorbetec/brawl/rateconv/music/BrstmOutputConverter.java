/*
 * Chooses one of two tool paths each time it builds. Both paths write intermediate WAV or .dsp
 * files into the tmp folder and record them in one list that the finally block deletes, so a
 * failed tool leaves no temporary files behind. The loop start passed in is in samples of the
 * already converted audio.
 */
package us.lorbetec.brawl.rateconv.music;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.lorbetec.brawl.rateconv.Shared;

/**
 * Writes a BRSTM. StandaloneBRSTMBuilder.exe builds it from a WAV when it is there; otherwise
 * dspadpcm.exe encodes each channel to a .dsp file and BrstmBuilder joins those.
 */
public class BrstmOutputConverter extends OutputConverter {

  @Override
  public void build(File[] inwav, File output, boolean looping, int loopStart, int length, boolean loopTrim)
      throws MusicFileException, IOException, InterruptedException {
    List<File> temporary = new ArrayList<File>();
    try {
      if (Shared.isSbbAvailable()) {
        File wav = new File("tmp" + File.separator + "brstm.wav");
        temporary.add(wav);
        // Two mono channel files are merged into one stereo WAV. Any other count converts only the
        // first file.
        if (inwav.length == 2) {
          monoWavToStereo(inwav[0], inwav[1], wav, length);
        } else {
          soxConvert(inwav[0], wav, length);
        }
        List<String> cmd = new ArrayList<String>();
        cmd.add(Shared.STANDALONEBRSTMBUILDER_DIR + File.separator + "StandaloneBRSTMBuilder.exe");
        cmd.add(wav.getPath());
        cmd.add(output.getPath());
        if (looping) {
          cmd.add("-l");
          cmd.add(Integer.toString(loopStart));
        }
        run(cmd, "StandaloneBRSTMBuilder.exe");
      } else {
        File[] dsps = new File[inwav.length];
        for (int c = 0; c < inwav.length; c++) {
          // The numbered names keep each channel's WAV and .dsp files apart inside tmp.
          File wav = new File("tmp" + File.separator + "brstm" + c + ".wav");
          dsps[c] = new File("tmp" + File.separator + "brstm" + c + ".dsp");
          temporary.add(wav);
          temporary.add(dsps[c]);
          soxConvert(inwav[c], wav, length);
          List<String> cmd = new ArrayList<String>();
          cmd.add(Shared.DSPADPCM_DIR + File.separator + "dspadpcm.exe");
          cmd.add("-e");
          cmd.add(wav.getPath());
          cmd.add(dsps[c].getPath());
          if (looping) {
            // The loop range ends at the last sample: loopStart 28672 with length 108672 gives
            // "-l28672-108671".
            cmd.add("-l" + loopStart + "-" + (length - 1));
          }
          run(cmd, "dspadpcm.exe");
        }
        BrstmBuilder.build(dsps, output);
      }
    } finally {
      for (File f : temporary) {
        f.delete();
      }
    }
  }
}
