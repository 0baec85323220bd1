/*
 * Builds a Swing editor for one 56-byte opponent record in a DatSection, showing the raw bytes in
 * a hex editor next to combo boxes and spinners for single fields. The widgets write only into the
 * hex editor, through replaceByte. The hex editor's listener copies each changed byte into the
 * section at its absolute position, then refreshes whichever spinner model is registered for that
 * record offset in toBeUpdated. A static six-byte clipboard lets offense and defense values be
 * copied from one editor and pasted into another.
 */
package us.lorbetec.brawl.common2.event;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.fife.ui.hex.event.HexEditorEvent;
import org.fife.ui.hex.event.HexEditorListener;
import org.fife.ui.hex.swing.HexEditor;

import us.lorbetec.StatusBar;
import us.lorbetec.brawl.common2.DatSection;
import us.lorbetec.brawl.common2.Opponent;
import us.lorbetec.brawl.common2.OpponentComboBoxEvent;
import us.lorbetec.brawl.common2.OpponentComboBoxListener;

public class CharacterDataEditor extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Base of the field offsets within the record; it is set to 0, so field positions address
	 * record bytes directly.
	 */
	private int offset;
	private EventMatchOpponentComboBox ocb;
	private JComboBox status;
	private SpinnerNumberModel scale;
	private HexEditor editor;
	/**
	 * Static, so every editor instance shares it: values copied in one opponent tab can be pasted
	 * in another.
	 */
	private static byte[] CLIPBOARD = new byte[6];
	private SpinnerNumberModel[] spinnerModels;
	/**
	 * Indexed by record offset, one slot per record byte; a null slot means no spinner shows that
	 * byte.
	 */
	private SpinnerNumberModel[] toBeUpdated = new SpinnerNumberModel[56];
	
		
	/**
	 * opp_number picks the record in the section and also the tab, whose index is opp_number-1.
	 */
	public CharacterDataEditor(final DatSection section, final int opp_number, final JTabbedPane parent, StatusBar sb) {
		
		JPanel[] groups = {new JPanel(), new JPanel(), new JPanel(), new JPanel()};
		for (JPanel p : groups) {
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
			// Each group is later added to cL or cR, and Swing removes a component from its old
			// parent when it is added elsewhere.
			add(p);
		}
		
		setLayout(new BorderLayout());
		
		JPanel cL = new JPanel();
		add(cL, BorderLayout.CENTER);
		JPanel cR = new JPanel();
		add(cR, BorderLayout.EAST);
		
		cL.setLayout(new GridLayout(2,1));
		cR.setLayout(new GridLayout(2,1));
		
		cL.add(groups[0]);
		cL.add(groups[1]);
		cR.add(groups[2]);
		cR.add(groups[3]);

		// Each opponent record is 56 bytes long, the records start at offset 24
		byte[] opponent_data = new byte[56];
		System.arraycopy(section.getRawData(), 24 + (56 * opp_number), opponent_data, 0, 56);
		
		editor = new HexEditor();
		add(editor, BorderLayout.SOUTH);
		editor.setPreferredSize(new Dimension(760, 104));
		
		try {
			editor.open(new ByteArrayInputStream(opponent_data));
		} catch (IOException e1) {} 
		
		editor.addHexEditorListener(new HexEditorListener() {
						
			@Override
			public void hexBytesChanged(HexEditorEvent e) {
				// The offset is relative to the record; for opp_number 2 and offset 8, the section
				// byte is 24 + 112 + 8 = 144.
				int thisoffset = e.getOffset();
				byte b = editor.getByte(thisoffset);
								
				section.setByte(24 + (56 * opp_number) + thisoffset, b);
				
				if (toBeUpdated[thisoffset] != null) 
				{
					// Masking turns the signed byte into 0–255, for example -56 becomes 200. The
					// value equals what the spinner just wrote, so the model does not fire again
					// and the update does not loop.
					toBeUpdated[thisoffset].setValue(b & 0xFF);
				}
				
			}
		});
		
		offset = 0;
		
		ocb = new EventMatchOpponentComboBox(section, opp_number, sb);
		
		
		ocb.addOpponentComboBoxListener(new OpponentComboBoxListener() {			
			@Override
			public void newOpponentSelected(OpponentComboBoxEvent e) {
				parent.setTitleAt(opp_number-1, Opponent.opponentFor(e.getID()).toString());
				// The chosen ID is stored in record byte 0.
				replaceByte(offset, e.getID());

			}
		});
		
		groups[0].add(new JLabel("Character: "));
		groups[0].add(ocb);
		
		groups[0].add(new JLabel(" Status: "));
		status = new JComboBox();
		status.addItem("Normal");
		status.addItem("Metal");
		status.addItem("Invisible");
		status.addItem("(3)");
		status.addItem("(4)");
		status.addItem("(5)");
		// The status byte is used directly as the item index, so only stored values 0 to 5 match
		// the six items.
		status.setSelectedIndex(editor.getByte(offset+1));
		status.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				replaceByte(offset+1, (byte)status.getSelectedIndex());
				
			}
		});

		groups[0].add(status);
		
		groups[0].add(new JLabel(" Scale: "));
		scale = new SpinnerNumberModel(1.5, 0.0, 100.0, 0.1);
		
		byte[] scaleBytes = new byte[] {editor.getByte(offset+4), 
				editor.getByte(offset+5), 
				editor.getByte(offset+6), 
				editor.getByte(offset+7)};
		
		// Big-endian assembly of bytes 4–7. For example, 3F C0 00 00 gives 0x3FC00000, which is
		// the float 1.5. The first byte needs no mask because shifting it by 24 pushes its
		// sign-extension bits out.
		int asInteger = (scaleBytes[0] << 24) | ((scaleBytes[1] & 0xff) << 16) 
		| ((scaleBytes[2] & 0xff) << 8) | (scaleBytes[3] & 0xff);
		
		scale.setValue((double)Float.intBitsToFloat(asInteger));
		final ByteBuffer scaleBuffer = ByteBuffer.allocate(4);
		scale.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				System.out.println("g");
				int asInteger = Float.floatToIntBits((scale.getNumber().floatValue()));
				// An absolute put leaves the buffer position unchanged, at 0.
				scaleBuffer.putInt(0, asInteger);
				
				byte[] b = new byte[4];
				// The relative get moves the position to 4. The rewind resets it to 0, because the
				// next change would otherwise find nothing left to read.
				scaleBuffer.get(b);
				scaleBuffer.rewind();
				// The hex listener stores the first byte of each replacement only, so the four
				// bytes are written one at a time.
				for (int i = 0; i < 4; i++) {
					replaceByte(offset+4+i, b[i]);
				}

			}
		});
		groups[0].add(new Spinner(scale));
		
		groups[0].add(new JLabel(" Team: "));
		final SpinnerNumberModel team = new SpinnerNumberModel(0, 0, 5, 1);
		// The cast keeps the byte's sign, so stored values above 127 come out negative here,
		// unlike the masked spinners below.
		team.setValue((int)editor.getByte(offset+8));
		toBeUpdated[8] = team;
		
		team.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				replaceByte(offset+8, team.getNumber().byteValue());
			}
		});
		groups[0].add(new Spinner(team));
		
		JPanel ratios = groups[1];
		ratios.setBorder(BorderFactory.createBevelBorder(1));
		
		spinnerModels = new SpinnerNumberModel[6];
		
		ratios.add(new JLabel("Offense: "));
		for (int i = 0; i < 3; i++) {

			// The offense bytes sit at 15, 29 and 43: three values 14 bytes apart.
			final int index = (15 + (i * 14));
			int startingValue = (editor.getByte(offset + index) & 0xFF);
			
			final SpinnerNumberModel model = new SpinnerNumberModel(startingValue, 0, 0xFF, 1);
			
			toBeUpdated[index] = model;
			spinnerModels[i] = model;
			
			model.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					replaceByte(offset + index, model.getNumber().byteValue());
				}
			});
			
			ratios.add(new Spinner(model));

		}
		
		ratios.add(new JLabel(" Defense: "));
		for (int i = 0; i < 3; i++) {
			
			// The defense bytes sit at 17, 31 and 45, each 2 bytes after the matching offense
			// byte.
			final int index = (17 + (i * 14));
			int startingValue = (editor.getByte(offset + index) & 0xFF);
			
			final SpinnerNumberModel model = new SpinnerNumberModel(startingValue, 0, 0xFF, 1);
			
			toBeUpdated[index] = model;
			spinnerModels[3+i] = model;
			
			model.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					replaceByte(offset + index, model.getNumber().byteValue());
				}
			});
			
			ratios.add(new Spinner(model));

		}
		ratios.add(new JLabel("  "));
		JButton copy = new JButton("Copy");
		copy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < 6; i++) 
				{
					// The clipboard order is offense 0–2, then defense 3–5, the same order as
					// spinnerModels.
					CLIPBOARD[i] = spinnerModels[i].getNumber().byteValue();
				}
			}
		});
		
		copy.setMargin(new Insets(0,0,0,0));
		ratios.add(copy);
		
		JButton paste = new JButton("Paste");
		paste.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < 6; i++) 
				{
					// Each setValue fires that model's listener, which writes the pasted byte into
					// the hex editor and, through its listener, into the section.
					spinnerModels[i].setValue(CLIPBOARD[i] & 0xFF);
				}
			}
		});
		paste.setMargin(new Insets(0,0,0,0));
		ratios.add(paste);

		JLabel stockLabel = new JLabel(" Stock Count: ");
		stockLabel.setPreferredSize(new Dimension(112,16));
		stockLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		groups[2].add(stockLabel);
		for (int i = 0; i < 3; i++)
		{
			// The stock bytes sit at 20, 34 and 48.
			final int index = (20 + (i * 14));
			
			int startingValue = (editor.getByte(offset + index) & 0xFF);
			
			final SpinnerNumberModel model = new SpinnerNumberModel(startingValue, 0, 0xFF, 1);
			
			toBeUpdated[index] = model;
			
			model.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					replaceByte(offset + index, model.getNumber().byteValue());
				}
			});
			groups[2].add(new Spinner(model));
		}
		
		JLabel damageLabel = new JLabel(" Starting Damage: ");
		damageLabel.setPreferredSize(new Dimension(112,16));
		damageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		groups[3].add(damageLabel);
		for (int i = 0; i < 3; i++)
		{
			// The starting damage bytes sit at 24, 38 and 52.
			final int index = (24 + (i * 14));
			
			int startingValue = (editor.getByte(offset + index) & 0xFF);
			
			final SpinnerNumberModel model = new SpinnerNumberModel(startingValue, 0, 0xFF, 1);
			
			toBeUpdated[index] = model;
			
			model.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					replaceByte(offset + index, model.getNumber().byteValue());
				}
			});
			
			groups[3].add(new Spinner(model));
		}
	}
	
	/**
	 * Writes two bytes: the new byte, then the current value of the byte after it. Only the byte
	 * at index changes, which is why the scale float is written one byte per call. This method
	 * does not touch the section; the section is updated only by the hex listener.
	 */
	private void replaceByte(int index, byte b) {
		byte[] bytes = new byte[] {b, editor.getByte(index+1)};
		editor.replaceBytes(index, 2, bytes);
	}
	
}
