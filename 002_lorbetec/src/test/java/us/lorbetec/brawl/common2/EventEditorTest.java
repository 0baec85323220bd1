/*
 * Runs the event editor through Main with --event, edits a section's stage and opponents, and
 * checks the saved bytes; a second test covers a custom stage id of 0x80.
 */
package us.lorbetec.brawl.common2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.lorbetec.brawl.common2.event.CharacterDataEditor;
import us.lorbetec.brawl.common2.event.EventEditor;
import us.lorbetec.brawl.common2.event.EventMatchOpponentComboBox;
import us.lorbetec.brawl.common2.event.EventMatchStageComboBox;
import us.lorbetec.brawl.common2.event.Spinner;

public class EventEditorTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void editsStageAndOpponentsAndSaves() throws Exception {
		// The titles file goes in the working directory, where the editor reads it while opening,
		// and is deleted once Main has returned.
		File names = new File(EventEditor.NAMES_FILE);
		FileWriter w = new FileWriter(names);
		w.write("# event titles\nStage01Tbl;First Event\n");
		w.close();
		File dat = TestDat.event(dir.newFile("event.dat"));
		try {
			Main.main(new String[] {"--event", dat.getPath()});
		} finally {
			names.delete();
		}
		EventEditor editor = shown();
		JList<?> list = TestDat.findAll(editor, JList.class).get(0);
		// A titled section shows its title; one without a title keeps its name.
		assertEquals("First Event", list.getModel().getElementAt(0).toString());
		assertEquals("Stage02Tbl", list.getModel().getElementAt(1).toString());

		TestDat.findAll(editor, EventMatchStageComboBox.class).get(0).setSelectedItem(Stage.stageFor(0x0D));
		JTabbedPane tabs = TestDat.findAll(editor, JTabbedPane.class).get(0);
		// The first section holds three opponents, one tab each; tab 1 is the second opponent.
		assertEquals(3, tabs.getTabCount());
		assertEquals("05: Yoshi", tabs.getTitleAt(1));
		List<CharacterDataEditor> opponents = TestDat.findAll(editor, CharacterDataEditor.class);
		TestDat.findAll(opponents.get(1), EventMatchOpponentComboBox.class).get(0).setSelectedItem(Opponent.opponentFor(0x13));
		// Choosing another opponent renames its tab.
		assertEquals("13: Marth", tabs.getTitleAt(1));

		List<Spinner> spinners = TestDat.findAll(opponents.get(1), Spinner.class);
		spinners.get(0).setValue(2.5);  // scale
		spinners.get(1).setValue(2);    // team
		spinners.get(2).setValue(150);  // first offense ratio
		TestDat.button(opponents.get(1), "Copy").doClick();
		// Copies the second opponent's data onto the third.
		TestDat.button(opponents.get(2), "Paste").doClick();

		File saved = new File(dir.getRoot(), "saved.dat");
		assertTrue(editor.save(saved));
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(saved.toPath()));
		// 0x20 + 24 + 112 = 0xA8 for the second opponent's block and 0xE0 for the third, 56 bytes
		// apart; within a block the id is at 0, the scale float at 4, the team at 8 and the first
		// offense ratio at 15.
		int second = 0x20 + 24 + 56 * 2, third = second + 56;
		// The section's stage byte is at offset 31 from its start.
		assertEquals(0x0D, b.get(0x20 + 31));
		assertEquals(0x13, b.get(second));
		assertEquals(2.5f, b.getFloat(second + 4), 0);
		assertEquals(2, b.get(second + 8));
		assertEquals((byte) 150, b.get(second + 15));
		assertEquals((byte) 150, b.get(third + 15));
		// Paste left the third opponent's id at 7, so the id is not part of what is copied.
		assertEquals(7, b.get(third));
		editor.dispose();
	}

	/**
	 * Takes the last visible EventEditor frame and fails the test if there is none.
	 */
	private static EventEditor shown() {
		EventEditor editor = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof EventEditor && f.isVisible()) {
				editor = (EventEditor) f;
			}
		}
		assertNotNull(editor);
		return editor;
	}

	@Test
	public void stageIdsFrom0x80LoadAsTheirStageAndSaveBack() throws Exception {
		File dat = TestDat.event(dir.newFile("event.dat"));
		Main.main(new String[] {"--event", dat.getPath()});
		EventEditor editor = shown();
		TestDat.findAll(editor, JList.class).get(0).setSelectedIndex(1);
		EventMatchStageComboBox stage = TestDat.findAll(editor, EventMatchStageComboBox.class).get(0);
		// The second section's stage id 0x80 loads as a custom stage.
		assertEquals("80: STGCUSTOM41", stage.getSelectedItem().toString());
		assertEquals("Opened " + dat.getPath(), editor.statusBar.getText());
		stage.setSelectedItem("STGCUSTOM41.pac");
		File saved = new File(dir.getRoot(), "saved.dat");
		assertTrue(editor.save(saved));
		// The second section starts 248 bytes after the first, so its stage byte is at 0x20 + 248
		// + 31.
		assertEquals((byte) 0x80, Files.readAllBytes(saved.toPath())[0x20 + 248 + 31]);
		editor.dispose();
	}
}
