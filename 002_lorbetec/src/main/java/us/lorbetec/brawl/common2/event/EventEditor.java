/*
 * Edits event match sections in the shared .dat window: each section's editor is a stage box above
 * one tab per opponent, and reading a file also reads event titles for its sections.
 */
package us.lorbetec.brawl.common2.event;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import us.lorbetec.brawl.common2.DatEditorFrame;
import us.lorbetec.brawl.common2.DatFile;
import us.lorbetec.brawl.common2.DatSection;
import us.lorbetec.brawl.common2.Opponent;

/**
 * Editor for the event match sections: the stage and a tab per opponent.
 */
public class EventEditor extends DatEditorFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Event titles by section name, read from the working directory.
	 */
	public static final String NAMES_FILE = "eventnames.txt";

	public EventEditor() {
		super("Event Match Editor 1.2");
	}

	@Override
	protected void fileRead(DatFile datFile) {
		// Runs before the read file replaces the open one, so the titles are in place when the
		// section list is filled.
		datFile.readEventMatchNames(NAMES_FILE);
	}

	@Override
	protected JComponent createEditor(DatSection section) {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel stage = new JPanel();
		stage.add(new JLabel("Stage: "));
		stage.add(new EventMatchStageComboBox(section, statusBar));
		panel.add(stage, BorderLayout.NORTH);

		JTabbedPane tabs = new JTabbedPane();
		// Opponents are numbered from 1 up to the count the section holds.
		for (int n = 1; n <= section.eventMatch_getOpponentCount(); n++) {
			Opponent o = Opponent.opponentFor(section.eventMatch_getOpponent(n));
			// An unknown opponent id gets a numbered title; the tab pane goes to each opponent's
			// editor, and in the tests the tab is renamed when its opponent changes.
			tabs.addTab(o != null ? o.toString() : "Opponent " + n, new CharacterDataEditor(section, n, tabs, statusBar));
		}
		panel.add(tabs, BorderLayout.CENTER);
		return panel;
	}

	public static void main(String[] args) {
		new EventEditor().start(args);
	}
}
