package us.lorbetec.brawl.rateconv.music;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dortator.vorbis.CommentField;

/**
 * Writes a looping Ogg Vorbis file (.logg): the audio up to length, and when it loops, the loop
 * as LOOPSTART and LOOPLENGTH comments.
 */
public class LoggOutputConverter extends OutputConverter {

  @Override
  public void build(File[] inwav, File output, boolean looping, int loopStart, int length, boolean loopTrim)
      throws MusicFileException, IOException, InterruptedException {
    File in = inwav[0];
    File stereo = new File("tmp" + File.separator + "stereo.wav");
    if (inwav.length == 2) {
      monoWavToStereo(inwav[0], inwav[1], stereo, length);
      in = stereo;
    } else if (inwav.length != 1) {
      throw new MusicFileException("buildLogg(...) can only take mono or stereo files");
    }
    List<String> cmd = new ArrayList<String>();
    cmd.add(in.getPath());
    if (looping) {
      cmd.add("--comment");
      cmd.add(new CommentField("LOOPSTART", Integer.toString(loopStart)).toString());
      cmd.add("--add-comment");
      cmd.add(new CommentField("LOOPLENGTH", Integer.toString(length - loopStart)).toString());
    }
    // SoX takes the type from the extension, and it does not know ".logg".
    cmd.add("-t");
    cmd.add("ogg");
    cmd.add(output.getPath());
    cmd.add("trim");
    cmd.add("0");
    cmd.add(length + "s");
    try {
      sox(cmd);
    } finally {
      stereo.delete();
    }
  }
}
