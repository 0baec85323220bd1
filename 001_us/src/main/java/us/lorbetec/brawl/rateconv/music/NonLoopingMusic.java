/*
 * Base for input formats with no loop data of their own: it reports not being a BRSTM, always
 * allows conversion, and fills channels, sampleRate and length by running SoX's --info on the
 * temporary WAV file. setLoop lets a caller impose loop points afterward, shortening length to the
 * chosen loop end.
 */
package us.lorbetec.brawl.rateconv.music;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import us.lorbetec.brawl.rateconv.Shared;

public abstract class NonLoopingMusic extends Music {
  public NonLoopingMusic(File input) {
    super(input);
  }

  /**
   * loopStart is always taken, but length only shrinks to loopEnd when loopEnd lies strictly
   * between loopStart and the current length. For example, length 500000 with setLoop(1000,
   * 400000) gives 400000, while a loopEnd of 600000 leaves 500000.
   */
  public void setLoop(int loopStart, int loopEnd) {
    this.loopStart = loopStart;
    if (loopEnd < this.length && loopEnd > loopStart) {
      this.length = loopEnd;
    }
  }

  public boolean wasBrstm() {
    return false;
  }

  public boolean canConvert() {
    return true;
  }

  protected void readValuesWithSox() throws MusicFileException, IOException,
      InterruptedException {
    // SoX needs a file on disk, so one is made first; the null progress box is passed straight
    // through to the subclass.
    if (temporaryWavFile == null) {
      createTemporaryWavFile(null);
    }
    Process check = null;
    try {
      String[] cmdLine = new String[] {
        Shared.SOX_DIR + File.separator + "sox.exe", "--info",
        temporaryWavFile.getCanonicalPath(),
      };
      check = Runtime.getRuntime().exec(cmdLine);

      final InputStream stdout = check.getInputStream();
      BufferedReader cleaner = new BufferedReader(new InputStreamReader(stdout));

      String line = cleaner.readLine();
      // No stdout at all means SoX failed; handleSoxError echoes stderr and always throws.
      if (line == null) {
        handleSoxError(check.getErrorStream());
      }
      while (line != null) {
        if (line.startsWith("Channels")) {
          channels = Integer.parseInt(line.substring(line.indexOf(':') + 2));
        } else if (line.startsWith("Sample Rate")) {
          sampleRate = Integer.parseInt(line.substring(line.indexOf(':') + 2));
        } else if (line.startsWith("Duration")) {
          // The sample count is the token just before the word samples, so "= 441000 samples ~"
          // yields 441000.
          List<String> splitLine = Arrays.asList(line.split(" "));
          int index = splitLine.indexOf("samples");
          length = Integer.parseInt(splitLine.get(index - 1));
        }

        line = cleaner.readLine();
      }
      cleaner.close();
      check.waitFor();
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } catch (InterruptedException e) {
      e.printStackTrace();
      throw e;
    } finally {
      // Also closes SoX's streams when reading stopped early.
      if (check != null) {
        check.destroy();
      }
    }
  }

  private void handleSoxError(InputStream stderr) throws IOException,
      MusicFileException {
    BufferedReader errorCleaner = new BufferedReader(new InputStreamReader(
        stderr));
    String line = errorCleaner.readLine();
    while (line != null) {
      System.out.println(line);
      line = errorCleaner.readLine();
    }
    errorCleaner.close();
    throw new MusicFileException("SoX could not read the file " + this);
  }

}
