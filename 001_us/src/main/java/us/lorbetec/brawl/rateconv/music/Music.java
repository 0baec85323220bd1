package us.lorbetec.brawl.rateconv.music;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.lorbetec.brawl.rateconv.OptionSet;
import us.lorbetec.brawl.rateconv.ProgressBox;

/**
 * One input file. Subclasses read its sample rate, channels, loop start and length (in samples)
 * and make a temporary WAV of it; create turns that into the output file.
 */
public abstract class Music {

  protected File input;
  protected File temporaryWavFile;
  protected int sampleRate;
  protected int channels;
  /**
   * -1 when the music does not loop.
   */
  protected int loopStart = -1;
  protected int length;

  public Music(File input) {
    this.input = input;
  }

  public abstract void createTemporaryWavFile(ProgressBox progressBox)
      throws IOException, InterruptedException, MusicFileException;

  public String getName() {
    return input.getName();
  }

  public File getInput() {
    return input;
  }

  public String getCanonicalPath() {
    try {
      return input.getCanonicalPath();
    } catch (IOException e) {
      return input.getAbsolutePath();
    }
  }

  public boolean isLooping() {
    return loopStart > -1 && loopStart < length;
  }

  /**
   * The input's name with its extension replaced: "Song.wav" gives "Song.ext".
   */
  public String getOutputName(String ext) {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return (dot > 0 ? name.substring(0, dot) : name) + "." + ext;
  }

  @Override
  public String toString() {
    return input.getPath() + " (" + channels + " ch, " + sampleRate + " Hz, "
        + (isLooping() ? "loop " + loopStart + "-" + length : length + " samples") + ")";
  }

  /**
   * Converts this music to output with the options: mono, rate and amplitude are applied with SoX,
   * then each channel goes as a mono WAV to the converter of the output format. Returns false,
   * with the reason printed, when a step fails.
   */
  public boolean create(ProgressBox progressBox, OptionSet opts, File output) {
    File work = new File("tmp" + File.separator + "work.wav");
    List<File> channelFiles = new ArrayList<File>();
    try {
      createTemporaryWavFile(progressBox);
      progressBox.changeStatus("Converting " + getName() + "...");

      List<String> cmd = new ArrayList<String>();
      cmd.add(temporaryWavFile.getPath());
      cmd.add("-b");
      cmd.add("16");
      cmd.add(work.getPath());
      int newChannels = channels;
      if (opts.isConvertToMono() && channels > 1) {
        newChannels = 1;
        cmd.add("channels");
        cmd.add("1");
      }
      int newRate = newRate(opts);
      if (newRate != sampleRate) {
        cmd.add("rate");
        cmd.add(Integer.toString(newRate));
      }
      if (opts.getAmpType() == OptionSet.AMPLITUDE_TYPE) {
        cmd.add("vol");
        cmd.add(Double.toString(opts.getAmpAmount()));
      } else if (opts.getAmpType() == OptionSet.DB_TYPE) {
        cmd.add("vol");
        cmd.add(opts.getAmpAmount() + "dB");
      }
      OutputConverter.sox(cmd);

      if (loopStart > 0) {
        loopStart = (int) ((long) loopStart * newRate / sampleRate);
      }
      length = (int) ((long) length * newRate / sampleRate);
      sampleRate = newRate;
      channels = newChannels;

      if (channels == 1) {
        channelFiles.add(work);
      } else {
        for (int c = 1; c <= channels; c++) {
          File channel = new File("tmp" + File.separator + "channel" + c + ".wav");
          channelFiles.add(channel);
          List<String> split = new ArrayList<String>();
          split.add(work.getPath());
          split.add(channel.getPath());
          split.add("remix");
          split.add(Integer.toString(c));
          OutputConverter.sox(split);
        }
      }

      String ext = opts.getOutputFormat().getExt();
      progressBox.changeMessage("Writing " + output.getName());
      converterFor(ext).build(channelFiles.toArray(new File[channelFiles.size()]), output,
          isLooping(), loopStart, length, opts.isLoopTrim());
      return output.exists();
    } catch (Exception e) {
      e.printStackTrace();
      System.err.println(getName() + " was not converted: " + e.getMessage());
      return false;
    } finally {
      work.delete();
      for (File f : channelFiles) {
        f.delete();
      }
    }
  }

  /**
   * RATE_ABSOLUTE: the default rate, unless the rate is that or lower already. RATE_RELATIVE: the
   * rate times the factor, but not below the minimum rate (nor above the rate).
   */
  private int newRate(OptionSet opts) {
    if (opts.getConvertRate() == OptionSet.RATE_ABSOLUTE) {
      return Math.min(sampleRate, opts.getDefaultRate());
    } else if (opts.getConvertRate() == OptionSet.RATE_RELATIVE) {
      int rate = (int) (sampleRate * opts.getRateFactor());
      return Math.max(rate, Math.min(opts.getMinimumRate(), sampleRate));
    }
    return sampleRate;
  }

  private static OutputConverter converterFor(String ext) {
    if (ext.equals("brstm")) {
      return new BrstmOutputConverter();
    }
    if (ext.equals("logg")) {
      return new LoggOutputConverter();
    }
    return new WavOutputConverter();
  }
}
