/*
 * Shows one all-star opponent's raw bytes from a DatSection in a hex editor, with Copy and Paste
 * buttons and twenty spinners for single-byte fields. The fields repeat in five entries of 14
 * bytes, and offsets 13, 15, 17 and 18 of each entry hold the offense ratio, defense ratio, color
 * and stock. A spinner change writes its byte into the editor, and a hex editor listener pushes
 * edited tracked bytes back into the matching spinner; toBeUpdated maps offsets to spinners for
 * both directions. Copy and Paste go through a byte array handed in by the caller, so panels given
 * the same array share one clipboard.
 */
package us.lorbetec.brawl.common2.allstar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.fife.ui.hex.event.HexEditorEvent;
import org.fife.ui.hex.event.HexEditorListener;
import org.fife.ui.hex.swing.HexEditor;

import us.lorbetec.StatusBar;
import us.lorbetec.brawl.common2.DatSection;

public class HexPanelContainer extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private DatSection section;
	private int oppNumber;
	private byte[] clipboard;
	
	private HexEditor editor;
	
	/**
	 * Indexed by editor offset 0 to 79; only the twenty tracked offsets hold a model, the rest
	 * stay null.
	 */
	private SpinnerNumberModel[] toBeUpdated;
	
	public HexPanelContainer(DatSection section, int oppNumber, byte[] clipboard, StatusBar sb) {
		
		this.section = section;
		this.oppNumber = oppNumber;
		this.clipboard = clipboard;
		
		setLayout(new BorderLayout());
		
		editor = new HexEditor();
		try {
			// A failed open is printed and shown on the status bar, and the panel is still built.
			editor.open(new ByteArrayInputStream(section.allStar_getOpponentRawData(oppNumber)));
		}
		catch(IOException e) {
			e.printStackTrace();
			sb.showTemporarily(e);
		}
		editor.setPreferredSize(new Dimension(editor.getPreferredSize().width, 112));
		editor.setCellEditable(true);
		add(editor, BorderLayout.CENTER);
		
		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
		add(buttons, BorderLayout.EAST);
		
		JButton copy = new JButton("Copy");
		copy.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				copy();
				
			}
			
		});
		copy.setAlignmentX(0.5f);
		buttons.add(copy);
		
		JButton paste = new JButton("Paste");
		paste.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				paste();
				
			}
			
		});
		paste.setAlignmentX(0.5f);
		buttons.add(paste);
		
		JPanel spinnersMain = new JPanel();
		spinnersMain.setLayout(new GridLayout(2, 2));
		
		JPanel[] spinners = {new JPanel(), new JPanel(), new JPanel(), new JPanel()};
		for(JPanel jp : spinners) {
			
			spinnersMain.add(jp);
			jp.setLayout(new BoxLayout(jp, BoxLayout.X_AXIS));
			
		}
		add(spinnersMain, BorderLayout.SOUTH);
		
		// spinner model per editor offset, kept in sync with the hex view
		toBeUpdated = new SpinnerNumberModel[80];
		{
			
			spinners[0].add(new FixedWidthLabel("Offense Ratio: "));
			for(int i = 0; i < 5; i++) {

				// Entry i starts at 14 * i, so the five offense ratio bytes sit at 13, 27, 41, 55
				// and 69; the last tracked offset, 18 + 56 = 74, stays inside the 80 slots.
				final int INDEX = 13 + 14 * i;
				// & 0xFF turns the signed byte into 0 to 255 to fit the spinner range, so a stored
				// -1 shows as 255.
				int startingValue = editor.getByte(INDEX) & 0xFF;
				final SpinnerNumberModel s = new SpinnerNumberModel(startingValue, 0, 255, 1);
				toBeUpdated[INDEX] = s;
				s.addChangeListener(new ChangeListener() {

					public void stateChanged(ChangeEvent e) {

						// byteValue maps 128 to 255 back to a signed byte, so 200 is stored as
						// -56, which is 0xC8.
						replaceByte(INDEX, s.getNumber().byteValue());

					}

				});
				spinners[0].add(new JSpinner(s));

			}
		}
		{
			
			spinners[1].add(new FixedWidthLabel("Defense Ratio: "));
			
			for(int i = 0; i < 5; i++) {
				
				final int INDEX = 15 + 14 * i;
				int startingValue = editor.getByte(INDEX) & 0xFF;
				final SpinnerNumberModel s = new SpinnerNumberModel(startingValue, 0, 255, 1);
				toBeUpdated[INDEX] = s;
				s.addChangeListener(new ChangeListener() {
					
					public void stateChanged(ChangeEvent e) {
						
						replaceByte(INDEX, s.getNumber().byteValue());
						
					}
					
				});
				spinners[1].add(new JSpinner(s));
				
			}
			
		}
		{
			
			spinners[2].add(new FixedWidthLabel("Color: "));

			for(int i = 0; i < 5; i++) {
				
				final int INDEX = 17 + 14 * i;
				int startingValue = editor.getByte(INDEX) & 0xFF;
				final SpinnerNumberModel s = new SpinnerNumberModel(startingValue, 0, 255, 1);
				toBeUpdated[INDEX] = s;
				s.addChangeListener(new ChangeListener() {
					
					public void stateChanged(ChangeEvent e) {
						
						replaceByte(INDEX, s.getNumber().byteValue());
						
					}
					
				});
				spinners[2].add(new JSpinner(s));
				
			}
			
		}
		{
			
			spinners[3].add(new FixedWidthLabel("Stock: "));

			for(int i = 0; i < 5; i++) {
				
				final int INDEX = 18 + 14 * i;
				int startingValue = editor.getByte(INDEX) & 0xFF;
				final SpinnerNumberModel s = new SpinnerNumberModel(startingValue, 0, 255, 1);
				toBeUpdated[INDEX] = s;
				s.addChangeListener(new ChangeListener() {
					
					public void stateChanged(ChangeEvent e) {
						
						replaceByte(INDEX, s.getNumber().byteValue());
						
					}
					
				});
				spinners[3].add(new JSpinner(s));
				
			}
			
		}

		// Keeps spinners in step with typed hex edits; untracked offsets are ignored. Setting a
		// model to the value it already holds fires no change, so a spinner edit echoed back here
		// does not loop.
		editor.addHexEditorListener(new HexEditorListener() {
			
			public void hexBytesChanged(HexEditorEvent e) {
				int offset = e.getOffset();
				if(toBeUpdated[offset] != null) {
					
					toBeUpdated[offset].setValue(editor.getByte(offset) & 0xFF);
					
				}
				
			}
			
		});
		
	}
	
	private static final Dimension LABEL_SIZE = new Dimension(90, 16);
	
	private class FixedWidthLabel extends JLabel {

		private static final long serialVersionUID = 1L;

		public FixedWidthLabel(String s) {
			
			super(s);
			setPreferredSize(LABEL_SIZE);
			setHorizontalAlignment(SwingConstants.RIGHT);
			
		}
		
	}
	
	/**
	 * Replaces two bytes but writes back the following byte unchanged, so only index changes;
	 * index + 1 must lie within the data.
	 */
	public void replaceByte(int index, byte value) {
		
		byte[] bytes = {value, editor.getByte(index + 1)};
		
		editor.replaceBytes(index, 2, bytes);
		
	}
	
	public byte getByte(int offset) {
		
		return editor.getByte(offset);
		
	}
	
	public void replaceBytes(int offset, int len, byte[] bytes) {
		
		editor.replaceBytes(offset, len, bytes);
		
	}
	
	public void addHexEditorListener(HexEditorListener l) {
		
		editor.addHexEditorListener(l);
		
	}
	
	public void removeHexEditorListener(HexEditorListener l) {
		
		editor.removeHexEditorListener(l);
		
	}
	
	/**
	 * Fills clipboard from offset 0 with every editor byte; the array must be at least as long as
	 * the editor's byte count.
	 */
	public synchronized void copy() {
		
		int count = editor.getByteCount();
		
		for(int i = 0; i < count; i++) {
			
			clipboard[i] = editor.getByte(i);
			
		}
		
	}
	
	/**
	 * Writes the whole clipboard over the start of the editor, then copies offsets 0 to 79 into
	 * the section for this opponent and reloads every tracked spinner from the editor.
	 */
	public synchronized void paste() {
		
		replaceBytes(0, clipboard.length, clipboard);
		
		// update changes to the DAT
		for(int offset = 0; offset < 80; offset++) {
			
			byte b = getByte(offset);
			section.allStar_setByte(oppNumber, offset, b);
			
		}
		
		// update spinners
		for(int i = 0; i < 80; i++) {
			
			if(toBeUpdated[i] != null) {
				
				toBeUpdated[i].setValue(getByte(i) & 0xFF);
				
			}
			
		}
		
	}

}
