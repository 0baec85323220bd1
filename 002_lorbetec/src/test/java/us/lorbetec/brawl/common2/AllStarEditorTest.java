/*
 * Exercises the All-Star editor end to end: Main opens a chooser, its button shows the editor on a
 * fixture file, stage and opponent boxes and hex panels are edited, and the saved bytes are
 * checked at fixed offsets before and after Copy Section.
 */
package us.lorbetec.brawl.common2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.lorbetec.StatusBar;
import us.lorbetec.brawl.common2.allstar.AllStarEditor;
import us.lorbetec.brawl.common2.allstar.AllStarOpponentComboBox;
import us.lorbetec.brawl.common2.allstar.AllStarStageComboBox;
import us.lorbetec.brawl.common2.allstar.CopySection;
import us.lorbetec.brawl.common2.allstar.HexPanelContainer;

public class AllStarEditorTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void chooserStartsTheEditorWhichEditsAndSavesSections() throws Exception {
		File dat = TestDat.allStar(dir.newFile("allstar.dat"));
		Main.main(new String[] {dat.getPath()});
		JDialog chooser = null;
		// Keeps the last visible JDialog, which the test takes as the program chooser.
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isVisible()) {
				chooser = (JDialog) w;
			}
		}
		TestDat.button(chooser, "All-Star Editor 1.2").doClick();
		AllStarEditor editor = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof AllStarEditor && f.isVisible()) {
				editor = (AllStarEditor) f;
			}
		}
		assertNotNull(editor);
		assertFalse(chooser.isVisible());
		@SuppressWarnings("unchecked")
		JList<DatSection> list = TestDat.findAll(editor, JList.class).get(0);
		// Index 2 holds the 2P section, so the 1P sections are listed first, and the first one is
		// selected on open.
		assertEquals("Stage01Tbl2p", list.getModel().getElementAt(2).getName());
		assertEquals("Stage01Tbl", list.getSelectedValue().getName());
		assertFalse("opening changes nothing", editor.df.wasChanged());

		List<AllStarStageComboBox> stages = TestDat.findAll(editor, AllStarStageComboBox.class);
		assertEquals(4, stages.size());
		assertEquals(Stage.stageFor(-1), stages.get(3).getSelectedItem());
		// A typed file name maps to its custom stage id, 64, and "1f" is read as hex 0x1F; both
		// are checked in the saved file.
		stages.get(0).setSelectedItem("STGCUSTOM01.pac");
		stages.get(1).setSelectedItem("1f");
		// Rejected text leaves the third id alone, so it still saves as 3.
		stages.get(2).setSelectedItem("nowhere");
		StatusBar sb = TestDat.findAll(editor, StatusBar.class).get(0);
		assertEquals("nowhere is not a valid stage.", sb.getText());

		List<AllStarOpponentComboBox> opponents = TestDat.findAll(editor, AllStarOpponentComboBox.class);
		opponents.get(0).setSelectedItem(Opponent.opponentFor(0x13));
		List<HexPanelContainer> hex = TestDat.findAll(editor, HexPanelContainer.class);
		// Choosing opponent 0x13 writes the id into byte 0 of the first opponent's hex panel.
		assertEquals(0x13, hex.get(0).getByte(0));
		TestDat.findAll(hex.get(0), JSpinner.class).get(0).setValue(200);
		// a byte typed in the hex view moves the opponent box
		hex.get(1).replaceBytes(0, 1, new byte[] {0x25});
		assertEquals(Opponent.opponentFor(0x25), opponents.get(1).getSelectedItem());

		TestDat.button(hex.get(0), "Copy").doClick();
		TestDat.button(hex.get(2), "Paste").doClick();

		File saved = new File(dir.getRoot(), "saved.dat");
		assertTrue(editor.save(saved));
		assertFalse(editor.df.wasChanged());
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(saved.toPath()));
		// s is the first section's start; its four stage ids are ints at s to s + 12, and the
		// 80-byte opponents start at s + 20, s + 100 and s + 180.
		int s = 0x20;
		assertEquals(64, b.getInt(s));
		assertEquals(0x1F, b.getInt(s + 4));
		assertEquals(3, b.getInt(s + 8));
		assertEquals(0xFF, b.getInt(s + 12));
		assertEquals(0x13, b.get(s + 20));
		// Byte 13 of an opponent is the spinner set to 200, read back as the signed byte -56.
		assertEquals((byte) 200, b.get(s + 20 + 13));
		assertEquals(0x25, b.get(s + 100));
		assertEquals(0x13, b.get(s + 180));
		assertEquals((byte) 200, b.get(s + 180 + 13));

		// Copy Section: section 2 over the others, with the default ratios on 1P sections
		CopySection copy = new CopySection(editor.df);
		// The dialog is never shown; doClick runs its OK action directly.
		TestDat.button(copy, "OK").doClick();
		assertTrue(editor.save(saved));
		b = ByteBuffer.wrap(Files.readAllBytes(saved.toPath()));
		assertEquals(1, b.getInt(s));
		assertEquals(0x00, b.get(s + 20));
		assertEquals(50, b.get(s + 20 + 13));
		// Byte 13 of an opponent is the first offense ratio and 15 + 14 * 2 the third defense
		// ratio, 50 and 100 in the default rows.
		assertEquals(100, b.get(s + 20 + 15 + 28));
		assertEquals("2P section 2 is missing, so 2P section 1 is cleared", 0, b.getInt(s + 680));
		editor.dispose();
	}
}
