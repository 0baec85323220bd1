/*
 * Builds the editor for one all-star DatSection: four stage combo boxes, four opponent combo boxes
 * and a tab per opponent holding a HexPanelContainer. For each opponent, hex edits are written
 * byte by byte into the section, and byte 0 is kept in sync with that opponent's combo box in both
 * directions. The clipboard array is passed to all four containers, so Copy in one tab can be
 * pasted in another.
 */
package us.lorbetec.brawl.common2.allstar;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.fife.ui.hex.event.HexEditorEvent;
import org.fife.ui.hex.event.HexEditorListener;

import us.lorbetec.StatusBar;
import us.lorbetec.brawl.common2.DatSection;
import us.lorbetec.brawl.common2.Opponent;
import us.lorbetec.brawl.common2.OpponentComboBox;
import us.lorbetec.brawl.common2.OpponentComboBoxEvent;
import us.lorbetec.brawl.common2.OpponentComboBoxListener;
import us.lorbetec.brawl.common2.StageComboBox;

public class SectionEditorPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private DatSection section;
	
	/**
	 * Empty panel with an 8 by 8 minimum size, placed between the groups as spacing.
	 */
	private class HSeparator extends JPanel {
		
		private static final long serialVersionUID = 1L;
		
		public HSeparator() {
			
			setMinimumSize(new Dimension(8, 8));
			
		}
		
	}
	
	public SectionEditorPanel(DatSection sectionarg, byte[] clipboard, StatusBar sb) {
		
		section = sectionarg;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		JLabel stageLabel = new JLabel("Stages: ");
		stageLabel.setAlignmentX(0.5f);
		add(stageLabel);
		
		JPanel stages = new JPanel();
		stages.setLayout(new GridLayout(2, 2));
		add(stages);
		
		for(int i = 1; i < 5; i++) {
			
			StageComboBox scb = new AllStarStageComboBox(section, i, sb);
			stages.add(scb);
			
		}
		
		add(new HSeparator());
		
		JLabel oppLabel = new JLabel("Opponents: ");
		oppLabel.setAlignmentX(0.5f);
		add(oppLabel);
		
		JPanel opponents = new JPanel();
		opponents.setLayout(new GridLayout(2, 2));
		add(opponents);
		
		add(new HSeparator());
		
		//editorPanel below
		JTabbedPane editorPanel = new JTabbedPane();
		add(editorPanel);
		
		for(int i = 1; i < 5; i++) {
			
			final int OPP_NUMBER = i; // needed for adding elements to the listener
			final OpponentComboBox ocb = new AllStarOpponentComboBox(section, OPP_NUMBER, sb);
			opponents.add(ocb);
			
			final HexPanelContainer editorContainer = new HexPanelContainer(section, OPP_NUMBER, clipboard, sb);
			editorPanel.addTab("Opponent " + OPP_NUMBER, editorContainer);
			
			editorContainer.addHexEditorListener(new HexEditorListener() {
				
				public void hexBytesChanged(HexEditorEvent e) {
					int offset = e.getOffset();

					byte b = editorContainer.getByte(offset);
					// Each edited byte goes straight into the section at the same offset for this
					// opponent.
					section.allStar_setByte(OPP_NUMBER, offset, b);
					
					// Byte 0 holds the opponent ID; an ID with no Opponent leaves the combo box as
					// it is.
					if(e.getOffset() == 0) {
						
						Opponent o = Opponent.opponentFor(b);
						if(o != null) {
							ocb.setSelectedItem(o);
						}
						
					}
					
				}
				
			});
			
			ocb.addOpponentComboBoxListener(new OpponentComboBoxListener() {
				
				public void newOpponentSelected(OpponentComboBoxEvent e) {
					
					// Only the editor is changed here; the section gets the new ID through the hex
					// listener above, not from this call.
					editorContainer.replaceByte(0, e.getID());
					
				}
				
			});
			
		}
		
	}
	
	/**
	 * Delegates to the section, so the panel shows as its section wherever it is turned into text.
	 */
	public String toString() {
		
		return section.toString();
		
	}

}
