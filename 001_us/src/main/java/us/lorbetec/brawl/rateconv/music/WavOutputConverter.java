/*
 * Produces a WAV output with SoX from one or two input WAVs, trimming to length samples when
 * loopTrim is set.
 */
package us.lorbetec.brawl.rateconv.music;

import java.io.File;
import java.io.IOException;

public class WavOutputConverter extends OutputConverter {

  @Override
  public void build(File[] inwav, File output, boolean looping, int loopStart, int length, boolean loopTrim)
      throws MusicFileException, IOException, InterruptedException {
    // Two files are taken as left and right mono channels and one is converted as is; any other
    // count throws.
    if (inwav.length == 2) {
      if (loopTrim) {
        monoWavToStereo(inwav[0], inwav[1], output, length);
      } else {
        monoWavToStereo(inwav[0], inwav[1], output);
      }
    } else if (inwav.length == 1) {
      if (loopTrim) {
        soxConvert(inwav[0], output, length);
      } else {
        soxConvert(inwav[0], output);
      }
    } else {
      throw new MusicFileException("buildWav(...) can only take mono or stereo files");
    }
  }
}
