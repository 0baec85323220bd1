package us.lorbetec.brawl.common2.allstar;

import java.util.List;

import us.lorbetec.brawl.common2.DatFile;
import us.lorbetec.brawl.common2.DatSection;

/**
 * Puts the default offense and defense ratios back into 1P sections.
 */
public class ApplyDefaultRatios {

	/**
	 * Stand-in table, one value per difficulty (the five 14-byte entries of an opponent): row 0
	 * holds the offense ratios, row 1 the defense ratios.
	 */
	private static final int[][] DEFAULT_RATIOS = {
		{ 50, 75, 100, 125, 150 },
		{ 150, 125, 100, 75, 50 }
	};

	/**
	 * Sets the ratios of every 1P section whose number is listed.
	 */
	public static void run(DatFile df, List<Integer> sectionNumbers) {
		for (DatSection ds : df) {
			if (!ds.is2P() && sectionNumbers.contains(ds.getNumber())) {
				ds.allStar_setAllOffenseRatios(DEFAULT_RATIOS[0]);
				ds.allStar_setAllDefenseRatios(DEFAULT_RATIOS[1]);
			}
		}
	}
}
