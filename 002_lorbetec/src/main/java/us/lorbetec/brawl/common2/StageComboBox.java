/*
 * Editable combo box listing Stage.stageList; subclasses supply save and load for stage slot 1 to
 * 4 of a DatSection. Each action event resolves the selection, a Stage or typed text, through
 * parseSelection and saves it, or else shows a red status message and reloads the stored stage.
 */
package us.lorbetec.brawl.common2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import us.lorbetec.StatusBar;

public abstract class StageComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	protected DatSection section;
	protected int stageNumber;

	protected StatusBar sb;

	public StageComboBox(DatSection section, int stageNumber, StatusBar sb) {
		super();
		this.sb = sb;
		this.section = section;
		this.stageNumber = stageNumber;

		// Slots outside 1 to 4 are rejected before any items are added.
		if (stageNumber < 1 || stageNumber > 4) {
			throw new IndexOutOfBoundsException();
		}

		for (Stage s : Stage.stageList) {
			addItem(s);
		}

		setEditable(true);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateIfValid();
			}
		});

		load();
	}

	private void updateIfValid() {
		Stage s = parseSelection();
		if (s != null) {
			setSelectedItem(s);
			save(s);
		} else {
			load();
		}
	}

	protected Stage parseSelection() {
		Object o = getSelectedItem();
		if (o instanceof Stage) {
			return (Stage)o;
		} else {
			try {
				// Typed text is first read as a hex id, so "2" gives Final Destination unless
				// stages.txt overrides id 2.
				int id = Integer.parseInt(o.toString(), 16);
				Stage s = Stage.stageFor(id);
				if (s != null) {
					return s;
				}
			} catch (NumberFormatException ne) {
				// do nothing
			}
			String s = o.toString().toLowerCase();
			if (s.startsWith("stgcustom")) {
				s=s.replace("stgcustom", "").replace(".pac", "");
				try {
					// Reverses stgCustomNumber: "STGCUSTOM01.pac" becomes "01", then 1 + 63 = 64,
					// a custom stage.
					int id = Integer.parseInt(s, 16) + 63;
					Stage st = Stage.stageFor(id);
					if (st != null) {
						return st;
					}
				} catch (NumberFormatException ne) {
					// carry on
				}
			}

			// The message shows the lowercased text, with prefix and ".pac" removed when it began
			// with "stgcustom".
			sb.showTemporarily(s + " is not a valid stage.", Color.RED);

			return null;
		}
	}

	protected abstract void save(Stage s);
	protected abstract void load();

	public String toString() {
		return getSelectedItem().toString();
	}
}
