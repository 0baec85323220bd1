package us.lorbetec.brawl.common2;

public class Shared {

	/**
	 * Upper-case hex with at least two digits, so 10 gives "0A". Negative values keep their sign
	 * ("-1"), which Integer.parseInt(s, 16) reads back.
	 */
	public static String hex(int i) {
		String s = Integer.toString(i, 16).toUpperCase();
		return s.length() < 2 ? "0" + s : s;
	}
}
