/*
 * Runs a modal dialog that copies one section's raw data over a chosen set of other sections in a
 * DatFile. The spinner picks the source number and twenty check boxes pick the targets. OK runs
 * apply and then hides the dialog, while Cancel only hides it. apply walks the file once to
 * collect the source data and the targets, and only then writes. It keeps 1P and 2P variants
 * apart, so each target gets the source data of its own kind, and it may finally reset ratios on
 * the replaced 1P sections.
 */
package us.lorbetec.brawl.common2.allstar;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import us.lorbetec.brawl.common2.DatFile;
import us.lorbetec.brawl.common2.DatSection;

public class CopySection extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	private SpinnerNumberModel sectionSpinner;
	private JCheckBox[] checkBoxes;
	private JCheckBox applyDefaultRatios;
	private DatFile df;
	
	public CopySection(DatFile df) {
		
		this.df = df;
		
		setTitle("Copy Section");
		setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		setModalityType(ModalityType.APPLICATION_MODAL);
		
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
		add(top);
		
		top.add(new JLabel("Section to copy: "));
		
		// Range 1 to 20 matches the twenty check boxes below; it starts on section 2, which is why
		// box index 1 starts unchecked.
		sectionSpinner = new SpinnerNumberModel(2, 1, 20, 1);
		JSpinner chooseSection = new JSpinner(sectionSpinner);
		top.add(chooseSection);
		
		add(new JLabel("Sections to replace: "));
		
		JPanel checkPanel = new JPanel();
		add(checkPanel);
		checkPanel.setLayout(new GridLayout(5, 4));
		
		checkBoxes = new JCheckBox[20];
		for(int i = 0; i < 20; i++)
		{
			checkBoxes[i] = new JCheckBox(Integer.toString(i + 1));
			checkBoxes[i].setSelected(i != 1); // every section except the default source (section 2)
			checkPanel.add(checkBoxes[i]);
		}
		
		applyDefaultRatios = new JCheckBox("Restore Default Off/Def Ratios");
		applyDefaultRatios.setToolTipText("For each section replaced, reset the offense/defense ratios after copying.");
		applyDefaultRatios.setSelected(true);
		add(applyDefaultRatios);
	
		JPanel buttons1 = new JPanel();
		add(buttons1);
		
		JButton sAll = new JButton("Select All");
		sAll.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {

				for(JCheckBox j : checkBoxes) {
					
					j.setSelected(true);
					
				}
				
			}
			
		});
		buttons1.add(sAll);
	
		JButton dAll = new JButton("Deselect All");
		dAll.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {

				for(JCheckBox j : checkBoxes) {
					
					j.setSelected(false);
					
				}
				
			}
			
		});
		buttons1.add(dAll);
		
		JPanel buttons2 = new JPanel();
		add(buttons2);
	
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				CopySection.this.setVisible(false);
			}
			
		});
		buttons2.add(cancel);
	
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				apply();
				CopySection.this.setVisible(false);
			}
			
		});
		// apply iterates df without a null check, so OK stays disabled when there is no file;
		// Cancel still works.
		ok.setEnabled(df != null);
		buttons2.add(ok);
		
		pack();
		
	}
	
	private void apply() {

		List<DatSection> toReplace1P = new ArrayList<DatSection>();
		List<DatSection> toReplace2P = new ArrayList<DatSection>();
		List<Integer> toRestoreDefaultRatios = new ArrayList<Integer>();
		
		int numberToCopy = sectionSpinner.getNumber().intValue();
		// If no section carries the chosen number, these fresh 340-byte arrays are what gets
		// written to the targets.
		byte[] dataToPaste1P = new byte[340];
		byte[] dataToPaste2P = new byte[340];
		
		// This loop only collects; nothing is written until it ends, so the source is read before
		// any target is overwritten, even when the source number itself is checked.
		for(DatSection ds : df) {
			
			final int number = ds.getNumber();
			final boolean toCopy = numberToCopy == number;
			if(toCopy) {
				if(ds.is2P()) {
					dataToPaste2P = ds.getRawData();
				}
				else {
					dataToPaste1P = ds.getRawData();
				}
			}
			
			// Section numbers must lie in 1 to 20, or this index falls outside checkBoxes.
			boolean checked = checkBoxes[number - 1].isSelected();
			if(checked) {
				
				if(ds.is2P()) {
					
					toReplace2P.add(ds);
					
				}
				else {

					// Only 1P numbers are passed on for ratio restoring; a checked 2P section is
					// replaced but never listed here.
					toRestoreDefaultRatios.add(ds.getNumber());
					toReplace1P.add(ds);
					
				}
				
			}
			
		}
		
		for(DatSection ds : toReplace1P) {
			
			ds.setRawData(dataToPaste1P);
			
		}
		for(DatSection ds : toReplace2P) {
			
			ds.setRawData(dataToPaste2P);
			
		}
		
		// Runs after all writes, so the ratios are reset on the already copied data.
		if(applyDefaultRatios.isSelected())
			ApplyDefaultRatios.run(df, toRestoreDefaultRatios);
		
	}

}
