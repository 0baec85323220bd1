/*
 * Starts the shared .dat window with a SectionEditorPanel for the chosen All-Star section, and
 * adds Copy Section and default stages.txt items to its File menu.
 */
package us.lorbetec.brawl.common2.allstar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import us.lorbetec.brawl.common2.DatEditorFrame;
import us.lorbetec.brawl.common2.DatSection;
import us.lorbetec.brawl.common2.Stage;

/**
 * Editor for the All-Star sections: four stages and four opponents each.
 */
public class AllStarEditor extends DatEditorFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * One opponent's 80 bytes, shared by every section's panels.
	 */
	private byte[] clipboard = new byte[80];

	public AllStarEditor() {
		super("All-Star Editor 1.2");
		addMenuItem("Copy Section", null, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new CopySection(df).setVisible(true);
				// Rebuilds the shown section's editor from its bytes, so edits made by Copy
				// Section appear.
				showSelectedSection();
			}
		});
		addMenuItem("Create default stages.txt", null, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (Stage.defaultstagestxt()) {
					statusBar.setText("Wrote stages.txt");
				}
			}
		});
	}

	@Override
	protected JComponent createEditor(DatSection section) {
		// A new panel is built on each selection, but every one gets the frame's single clipboard,
		// so copied bytes survive the switch.
		return new SectionEditorPanel(section, clipboard, statusBar);
	}

	public static void main(String[] args) {
		new AllStarEditor().start(args);
	}
}
