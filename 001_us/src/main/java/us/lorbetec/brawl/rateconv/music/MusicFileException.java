package us.lorbetec.brawl.rateconv.music;

/**
 * An input that cannot be read or a conversion step that failed.
 */
public class MusicFileException extends Exception {

  private static final long serialVersionUID = 1L;

  public MusicFileException(String message) {
    super(message);
  }
}
