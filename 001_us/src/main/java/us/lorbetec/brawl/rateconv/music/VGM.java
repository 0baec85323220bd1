/*
 * Describes a VGM or gzip-compressed VGM file whose audio is rendered by VGMPlay.exe at a chosen
 * sample rate. The constructor fixes two channels and the target rate. readHeader then pulls the
 * total and loop sample counts from the header, aligns the loop start to a BRSTM block and
 * rescales both counts from 44100 Hz. createTemporaryWavFile later writes VGMPlay's ini with that
 * same rate and renders a WAV into tmp.
 */
package us.lorbetec.brawl.rateconv.music;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import us.lorbetec.brawl.rateconv.MiniCopyFile;
import us.lorbetec.brawl.rateconv.ProgressBox;
import us.lorbetec.brawl.rateconv.Shared;

public class VGM extends Music {

  public VGM(File input, int newRate) throws MusicFileException, IOException,
      InterruptedException {
    super(input);
    // sampleRate must be set before readHeader, which scales the header counts by sampleRate /
    // 44100.
    sampleRate = newRate;
    channels = 2;
    readHeader();
  }

  private void readHeader() throws IOException {
    int h[] = new int[4];
    // The first four bytes are peeked with a separate stream, so the main stream can start at
    // offset 0 whether or not it is wrapped.
    FileInputStream temporary = new FileInputStream(input);
    for (int j = 0; j < 4; j++) {
      h[j] = temporary.read();
    }
    temporary.close();

    FileInputStream is = new FileInputStream(input);
    InputStream real;
    // Bytes 31 and 139 open a gzip stream, so the header is then read from the decompressed data
    // through GZIPInputStream.
    if (h[0] == 31 && h[1] == 139) {
      real = new GZIPInputStream(is);
    } else {
      real = is;
    }
    real.skip(0x18);
    byte[] lengthB = new byte[4];
    real.read(lengthB, 0, 4);
    int length = 0;
    for (int j = 0; j < lengthB.length; j++) {
      // Assembles a little-endian 32-bit value; bytes 10 27 00 00 in hex give 16 + 39 * 256 =
      // 10000.
      length += (lengthB[j] & 0xFF) << (8 * j);
    }
    real.skip(4);
    byte[] loopSamplesB = new byte[4];
    real.read(loopSamplesB, 0, 4);
    int loopSamples = 0;
    for (int j = 0; j < loopSamplesB.length; j++) {
      loopSamples += (loopSamplesB[j] & 0xFF) << (8 * j);
    }
    real.close();
    int loopStart = -1;
    if (loopSamples != 0) {
      // The loop runs from loopStart to the end, so a length of 100000 with 80000 loop samples
      // puts loopStart at 20000.
      loopStart = length - loopSamples;
    }
    if (loopStart > -1) {
      // Rounds loopStart up to a whole BRSTM block (14336 samples) and moves length by the same
      // amount, so the looped span keeps its size. For example, 20000 has remainder 5664 and
      // becomes 28672.
      int remainder = loopStart % BrstmBuilder.SAMPLES_PER_BLOCK;
      if (remainder != 0) {
        loopStart = loopStart + BrstmBuilder.SAMPLES_PER_BLOCK - remainder;
        length = length + BrstmBuilder.SAMPLES_PER_BLOCK - remainder;
      }
    }
    // Scale sample counts from 44100 Hz to the target rate
    double ratio = sampleRate / 44100.0;
    // Truncates toward zero. At 32000 Hz, 28672 becomes 20805. A loopStart of -1 (no loop) stays.
    if (loopStart > -1) {
      loopStart = (int) (loopStart * ratio);
    }
    length = (int) (length * ratio);

    this.loopStart = loopStart;
    this.length = length;
  }

  @Override
  public void createTemporaryWavFile(ProgressBox progressBox)
      throws IOException, InterruptedException, MusicFileException {
    // progressBox is used at once, so it must be non-null here.
    progressBox.changeStatus("Dumping " + input.getName() + " to WAV...");
    // Write the VGMPlay config file
    String ini = "[General]" + "\n" + "SampleRate" + " = " + sampleRate + "\n"
        + "LogSound = 1" + "\n" + "MaxLoops = 0x02" + "\n"
        + "MaxLoopsCMF = 0x01" + "\n";
    FileWriter fw = new FileWriter(Shared.VGMPLAY_DIR + File.separator
        + "VGMPlay.ini");
    fw.write(ini);
    fw.close();

    // Make a temporary copy of the file
    File temporaryCopy = new File("tmp" + File.separator + "vgmtmp.vgm");
    MiniCopyFile.copyFile(input, temporaryCopy);

    String[] cmdLine = new String[] {
      Shared.VGMPLAY_DIR + File.separator + "VGMPlay.exe",
      temporaryCopy.getCanonicalPath(), };

    ProcessBuilder pb = new ProcessBuilder(cmdLine);
    Process dump = pb.start();

    final InputStream stdout = dump.getInputStream();

    // Drain the process output so it cannot block
    Thread dumpDebug = new Thread() {
      @Override
      public void run() {
        try {
          InputStreamReader br = new InputStreamReader(stdout);
          for (int read = br.read(); read > 0; read = stdout.read()) {
          }
        } catch (Exception e) {
        }
      }
    };
    dumpDebug.start();
    dump.waitFor();

    if (dump.exitValue() != 0) {
      throw new MusicFileException("VGMPlay.exe cannot read "
          + super.getCanonicalPath());
    }

    String path = temporaryCopy.getCanonicalPath();
    temporaryCopy.delete();
    // The WAV is expected beside the copy with its four-character extension swapped, so
    // tmp/vgmtmp.vgm becomes tmp/vgmtmp.wav.
    String tempFileName = path.substring(0, path.length() - 4) + ".wav";
    temporaryWavFile = new File(tempFileName);
    if (!temporaryWavFile.exists()) {
      throw new MusicFileException("The file " + tempFileName
          + " was put in the wrong folder.");
    }
    temporaryWavFile.deleteOnExit();

    progressBox.changeStatus("Converting " + input.getName() + "...");
  }

}
