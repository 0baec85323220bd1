/*
 * Checks that Stage reads a stages.txt in the working directory, adding names for new IDs and
 * replacing built-in ones. It also checks that defaultstagestxt writes every built-in stage back
 * out in a form that reads back to the same IDs.
 */
package us.lorbetec.brawl.common2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs in its own JVM in target/, so Stage reads the stages.txt written here.
 */
public class StagesTxtTest {

	private static final File STAGES = new File("stages.txt");

	@BeforeClass
	public static void writeStagesTxt() throws Exception {
		FileWriter w = new FileWriter(STAGES);
		// Covers a whole-line # comment, a semicolon and a tab separator, a trailing # comment cut
		// from the name, and a line with no separator that is skipped.
		w.write("# own names\n0A;Custom Ten\n01\tMy Battlefield #renamed\nbad line\n");
		w.close();
		// Calling Stage here makes it read the file while the file exists; the tests below still
		// get those names after the delete.
		Stage.stageFor(1);
		STAGES.delete();
	}

	@AfterClass
	public static void removeStagesTxt() {
		STAGES.delete();
	}

	@Test
	public void stagesTxtAddsAndReplacesNames() {
		assertEquals("0A: Custom Ten", Stage.stageFor(10).toString());
		assertEquals("01: My Battlefield", Stage.stageFor(1).toString());
		assertEquals("02: Final Destination", Stage.stageFor(2).toString());
	}

	@Test
	public void defaultStagesTxtListsEveryBuiltInStageInAReadableForm() throws Exception {
		assertTrue(Stage.defaultstagestxt());
		List<String> lines = Files.readAllLines(STAGES.toPath());
		assertEquals(43, lines.size());
		assertEquals("-1;-none-", lines.get(0));
		assertEquals("01;Battlefield", lines.get(1));
		for (String line : lines) {
			String[] split = line.split(";");
			// IDs are hex, so "0A" is 10, and "-1" parses to -1, the byte the none entry must
			// carry.
			assertEquals(line, Stage.stageFor(Integer.parseInt(split[0], 16)).getID(), (byte) Integer.parseInt(split[0], 16));
		}
	}
}
