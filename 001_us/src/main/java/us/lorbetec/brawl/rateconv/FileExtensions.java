package us.lorbetec.brawl.rateconv;

/**
 * Input extensions in lower case, by the program that reads them.
 */
public class FileExtensions {

	public static final String[] SOX = { "wav", "flac", "ogg", "mp3", "aif", "aiff", "au", "snd", "w64", "voc" };

	public static final String[] VGMSTREAM = { "brstm", "adx", "hps", "dsp", "ast", "bcstm", "bfstm", "idsp",
			"thp", "rsd", "genh", "ads", "ss2", "vag", "xa", "str" };
}
