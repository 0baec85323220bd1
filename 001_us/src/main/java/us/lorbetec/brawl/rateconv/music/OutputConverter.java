/*
 * Helpers that run the external sox.exe from Shared.SOX_DIR to produce output audio, plus an
 * abstract build step that subclasses implement by choosing among them. sox and run echo the
 * child's merged output to the console and throw MusicFileException on a nonzero exit. The
 * soxConvert variants convert or trim one file, and monoWavToStereo pans two mono files hard left
 * and right and mixes them into one stereo file. Every helper blocks until its processes finish.
 */
package us.lorbetec.brawl.rateconv.music;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import us.lorbetec.brawl.rateconv.Shared;

public abstract class OutputConverter {

  /**
   * inwav holds one or two WAV files; subclasses decide how looping, loopStart, length and
   * loopTrim shape the output.
   */
  public abstract void build(File[] inwav, File output, boolean looping,
      int loopStart, int length, boolean loopTrim) throws MusicFileException, IOException,
      InterruptedException;

  /**
   * Runs sox.exe with the arguments, its output echoed to the console.
   */
  static void sox(List<String> args) throws IOException, InterruptedException,
      MusicFileException {
    // The list is copied so the caller's list is not changed when the executable path is inserted
    // at index 0.
    List<String> cmd = new ArrayList<String>(args);
    cmd.add(0, Shared.SOX_DIR + File.separator + "sox.exe");
    run(cmd, "SoX");
  }

  /**
   * Runs the command, its output echoed to the console; a nonzero exit code throws.
   */
  static void run(List<String> cmd, String name) throws IOException, InterruptedException,
      MusicFileException {
    // Merging stderr into stdout lets a single loop drain everything, so the child cannot stall on
    // a full pipe before waitFor.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    InputStream out = p.getInputStream();
    for (int read = out.read(); read > -1; read = out.read()) {
      System.out.print((char) read);
    }
    if (p.waitFor() != 0) {
      throw new MusicFileException(name + " failed: " + cmd);
    }
  }

  public static void soxConvert(File in, File out) throws IOException,
      InterruptedException, MusicFileException {
    System.out.println("Converting format with SoX...");
    Process soxProcess = new ProcessBuilder(Shared.SOX_DIR + File.separator
        + "sox.exe", in.getPath(), out.getPath()).start();
    soxProcess.waitFor();
    if (soxProcess.exitValue() != 0) {
      throw new MusicFileException("SoX conversion was unsuccessful");
    }
  }

  public static void soxConvert(File in, File out, int length)
      throws IOException, InterruptedException, MusicFileException {
    System.out.println("Converting format with SoX...");
    // trim 0 Ns keeps only the first length samples; a length of 20805 passes "20805s".
    Process soxProcess = new ProcessBuilder(Shared.SOX_DIR + File.separator
        + "sox.exe", in.getPath(), out.getPath(), "trim", "0", length + "s")
        .start();
    soxProcess.waitFor();
    if (soxProcess.exitValue() != 0) {
      throw new MusicFileException("SoX conversion was unsuccessful");
    }
  }

  private static void monoWavToStereo(File l, File r, File output,
      boolean loopTrim, int length) throws IOException, InterruptedException,
      MusicFileException {

    final File[] temporaryFiles = {
        new File("tmp" + File.separator + "l.wav"),
        new File("tmp" + File.separator + "r.wav") };
    System.out.println("Converting mono files to stereo...");
    // Both pan jobs run at once and are waited on together. The left file goes fully to -1 and the
    // right to 1, each written as two channels into tmp.
    Process leftProcess = new ProcessBuilder(Shared.SOX_DIR + File.separator
        + "sox.exe", l.getPath(), "-c", "2", temporaryFiles[0].getPath(), "pan",
        "-1").start();
    Process rightProcess = new ProcessBuilder(Shared.SOX_DIR + File.separator
        + "sox.exe", r.getPath(), "-c", "2", temporaryFiles[1].getPath(), "pan",
        "1").start();
    leftProcess.waitFor();
    rightProcess.waitFor();

    if (leftProcess.exitValue() == 0 && rightProcess.exitValue() == 0) {
      String outputPath = output.getPath();
      System.out.println("Combining stereo files...");
      Process combineProcess;
      if (loopTrim) {
        // -m mixes the two panned files at volume 1 each, so each side keeps its own channel in
        // the result.
        combineProcess = new ProcessBuilder(Shared.SOX_DIR + File.separator
            + "sox.exe", "-m", "-v", "1", temporaryFiles[0].getPath(), "-v",
            "1", temporaryFiles[1].getPath(), outputPath, "trim",
            "0",
            length + "s").start();
      } else {
        combineProcess = new ProcessBuilder(Shared.SOX_DIR + File.separator
            + "sox.exe", "-m", "-v", "1", temporaryFiles[0].getPath(), "-v",
            "1", temporaryFiles[1].getPath(), outputPath).start();
      }
      combineProcess.waitFor();
      // The panned temporaries are removed whether or not the mix succeeded, before its exit code
      // is examined.
      temporaryFiles[0].delete();
      temporaryFiles[1].delete();
      if (combineProcess.exitValue() != 0) {
        InputStream is = combineProcess.getErrorStream();
        int read = is.read();
        while (read > 0) {
          System.out.print((char) read);
          read = is.read();
        }
        throw new MusicFileException("SoX error - check the console for details.");
      }
    } else {
      throw new MusicFileException("Blending two WAV files to one was unsuccessful");
    }
  }

  public static void monoWavToStereo(File l, File r, File output)
      throws IOException, InterruptedException, MusicFileException {
    // The -1 length is never read because loopTrim is false.
    monoWavToStereo(l, r, output, false, -1);
  }

  public static void monoWavToStereo(File l, File r, File output, int length)
      throws IOException, InterruptedException, MusicFileException {
    monoWavToStereo(l, r, output, true, length);
  }

}
