/*
 * Checks the id text helpers, how a .dat file is split into sections and sorted, the changed flag
 * around writes, and where default ratios land.
 */
package us.lorbetec.brawl.common2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.lorbetec.brawl.common2.allstar.ApplyDefaultRatios;

public class DatRulesTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void hexIdsReadBackAndMapCustomStages() {
		assertEquals("0A", Shared.hex(10));
		assertEquals("3E: None", Opponent.opponentFor(0x3E).toString());
		// 64, that is 0x40, is the first custom stage.
		assertEquals("01", Stage.stgCustomNumber(64));
		assertEquals("40: STGCUSTOM01", Stage.stageFor(64).toString());
		// A negative id keeps its sign in hex and parses back to -1, and -1 and 255 name the same
		// stage, matching the 0xFF mask the All-Star stage box writes.
		assertEquals(-1, Integer.parseInt(Shared.hex(-1), 16));
		assertEquals(Stage.stageFor(-1), Stage.stageFor(255));
		// An id with no stage gives null; the stage boxes then show it as hex text.
		assertNull(Stage.stageFor(10));
	}

	@Test
	public void sectionsFollowTheOffsetTableAndSortOnePlayerFirst() throws Exception {
		File f = TestDat.write(dir.newFile("a.dat"), new String[] {"Stage02Tbl", "Stage01Tbl2p", "Stage01Tbl", "Odd"},
				new byte[][] {new byte[0x40], new byte[0x10], new byte[0x21], new byte[1]});
		DatFile df = new DatFile(f);
		// "Odd" sits at odd offset 0x71 and is skipped; Stage01Tbl runs to the next even offset.
		List<DatSection> sorted = df.getSortedList();
		assertEquals(3, sorted.size());
		// The 1P sections come first in name order, though the table listed Stage02Tbl first.
		assertEquals("Stage01Tbl", sorted.get(0).getName());
		assertEquals("Stage02Tbl", sorted.get(1).getName());
		assertTrue(sorted.get(2).is2P());
		assertEquals(0x22, sorted.get(0).getRawData().length);

		assertFalse(df.wasChanged());
		// One byte set through a section marks the whole file changed until it is written.
		sorted.get(1).setByte(3, (byte) 9);
		assertTrue(df.wasChanged());
		df.writeFile(f);
		assertFalse(df.wasChanged());
		assertEquals(9, new DatFile(f).getSortedList().get(1).getRawData()[3]);
	}

	@Test
	public void defaultRatiosGoToListedOnePlayerSectionsAndSkipEmptySlots() throws Exception {
		DatFile df = new DatFile(TestDat.allStar(dir.newFile("b.dat")));
		// Only membership counts, so the order 2, 1 acts as 1, 2.
		ApplyDefaultRatios.run(df, Arrays.asList(2, 1));
		for (DatSection ds : df) {
			byte[] opp1 = ds.allStar_getOpponentRawData(1);
			byte[] opp4 = ds.allStar_getOpponentRawData(4);
			// In 1P sections byte 13 is the first offense ratio and 15 + 14 * 4 the fifth defense
			// ratio, both 50; 2P sections keep 0.
			assertEquals(ds.getName(), ds.is2P() ? 0 : 50, opp1[13]);
			assertEquals(ds.getName(), ds.is2P() ? 0 : 50, opp1[15 + 14 * 4]);
			assertEquals("no opponent in slot 4", 0, opp4[13]);
		}
	}
}
