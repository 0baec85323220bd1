/*
 * Wraps a file that the external vgmstream test.exe can decode. The constructor runs test.exe -m
 * and parses channels, sample rate, loop start and total samples from its output, clearing
 * loopStart when the base class reports no loop. createTemporaryWavFile then has test.exe decode
 * the file to tmp/in.wav.
 */
package us.lorbetec.brawl.rateconv.music;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import us.lorbetec.brawl.rateconv.ProgressBox;
import us.lorbetec.brawl.rateconv.Shared;

public class Vgmstream extends Music {

  public Vgmstream(File input) throws MusicFileException,
      IOException {
    super(input);
    try {
      String[] cmdLine = new String[] {
        Shared.VGMSTREAM_DIR + File.separator + "test.exe", "-m",
        input.getCanonicalPath(),
      };

      Process check = Runtime.getRuntime().exec(cmdLine);
      check.waitFor();
      // A nonzero exit means test.exe could not read the input, and the constructor fails before
      // parsing.
      if (check.exitValue() != 0) {
        throw new MusicFileException("test.exe cannot read "
            + super.getCanonicalPath());
      }
      BufferedReader cleaner = new BufferedReader(new InputStreamReader(
          check.getInputStream()));
      String line = cleaner.readLine();
      while (line != null) {
        String s;
        // Takes everything after the first space, so "channels: 2" gives 2.
        if (line.contains("channels:")) {
          this.channels = Integer.parseInt(line.substring(line.indexOf(" ") + 1));
        } else if (line.contains("sample rate")) {
          // Drops two space-separated words and keeps the next word, so "sample rate: 32000 Hz"
          // gives 32000.
          s = line;
          s = s.substring(line.indexOf(" ") + 1);
          s = s.substring(s.indexOf(" ") + 1);
          s = s.substring(0, s.indexOf(" "));
          this.sampleRate = Integer.parseInt(s);
        } else if (line.contains("loop start:")) {
          s = line;
          s = s.substring(line.indexOf(" ") + 1);
          s = s.substring(s.indexOf(" ") + 1);
          s = s.substring(0, s.indexOf(" "));
          this.loopStart = Integer.parseInt(s);
        } else if (line.contains("stream total samples:")) {
          // Drops three words here, so "stream total samples: 5000 (0:00 seconds)" gives 5000.
          s = line;
          s = s.substring(line.indexOf(" ") + 1);
          s = s.substring(s.indexOf(" ") + 1);
          s = s.substring(s.indexOf(" ") + 1);
          s = s.substring(0, s.indexOf(" "));
          this.length = Integer.parseInt(s);
        }
        line = cleaner.readLine();
      }
      cleaner.close();
      if (!super.isLooping()) {
        loopStart = -1;
      }
    } catch (InterruptedException e) {
      // An interruption is only reported in a dialog; the object is still built with whatever
      // fields were read.
      e.printStackTrace();
      Shared.errorDialog(e.getMessage());
    }
  }

  @Override
  public void createTemporaryWavFile(ProgressBox progressBox)
      throws IOException, InterruptedException, MusicFileException {
    progressBox.changeStatus("Decoding " + input.getName() + " to WAV...");
    String loops = "2.0";
    File wavFile = new File("tmp" + File.separator + "in.wav");
    String[] cmdLine = new String[] {
      Shared.VGMSTREAM_DIR + File.separator + "test.exe", "-o",
      wavFile.getCanonicalPath(), "-l", loops, "-f", "0.0",
      super.getCanonicalPath(),
    };

    Process getWav = Runtime.getRuntime().exec(cmdLine);
    getWav.waitFor();

    if (getWav.exitValue() != 0) {
      throw new MusicFileException("Failed to create WAV files for "
          + getCanonicalPath());
    }

    // Assigned only after a zero exit, so a failed decode leaves temporaryWavFile unchanged.
    temporaryWavFile = wavFile;
    temporaryWavFile.deleteOnExit();

    progressBox.changeStatus("Converting " + input.getName() + "...");
  }

}
