/*
 * Shows a modal settings window and, if the user confirms, copies its widget values into a
 * caller-supplied OptionSet. The constructor lays out a left column (channels, looping, amplitude)
 * and a right column (rate adjustment, default rate, minimum rate, output format) beside a button
 * column. Two item listeners switch dependent controls on and off as choices change. A caller
 * builds the dialog and calls ask(), which blocks until the window is hidden and reads the widgets
 * through populateOptionSet only when OK set keepGoing. Bad numeric entries are reported in
 * message boxes and replaced by fallbacks rather than stopping the run.
 */
package us.lorbetec.brawl.rateconv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class OptionDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Anonymous listeners in ButtonPanel use this reference to reach the dialog, because this
	 * inside them means the listener itself.
	 */
	private OptionDialog dialog = this;
	
	private OptionSet opts;
	/**
	 * Only the OK button sets this to true; Cancel and closing the window leave it false, so ask()
	 * returns false and the OptionSet is not touched.
	 */
	private boolean keepGoing;

	private JCheckBox mono;
	private JCheckBox loopWavBox;
	
	private JTextField defaultSampleRate;
	
	private JRadioButton noAmpRadio;
	private JRadioButton dbAmpRadio;
	private JTextField dbAmpEntry;
	private JRadioButton factorAmpRadio;
	private JTextField factorAmpEntry;

	private JComboBox outputExtEntry;
	private JCheckBox loopTrimBox;
	private JRadioButton noneRadio;
	private JRadioButton absoluteRadio;
	private JRadioButton relativeRadio;
	
	private JTextField relativeEntry;

	private JCheckBox minRateBox;
	private JTextField minRateEntry;

	public OptionDialog(OptionSet opts) {
		super();

		this.opts = opts;
		keepGoing = false;
		
		this.setTitle("BRSTM Converter 3.2.1");
		this.setLayout(new BorderLayout());
		// Application modality makes setVisible(true) in ask() block until the dialog is hidden,
		// and ask() relies on that to read the result only afterwards.
		this.setModalityType(ModalityType.APPLICATION_MODAL);

		JPanel main = new JPanel();
		main.setLayout(new BoxLayout(main, BoxLayout.X_AXIS));

		this.add(main, BorderLayout.CENTER);
		this.add(new ButtonPanel(), BorderLayout.EAST);

		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
		left.setAlignmentY(0f);
		left.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 8));

		JPanel right = new JPanel();
		right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));
		right.setAlignmentY(0f);
		right.setBorder(BorderFactory.createEmptyBorder(0, 8, 4, 4));

		main.add(left);
		main.add(right);

		new Header("Channels", left);
		this.mono = new JCheckBox("Convert to mono");
		left.add(mono);
		left.add(new HSeparator());

		new Header("Looping", left);
		this.loopWavBox = new JCheckBox("<html>Loop a file from start to end<br/>if it's not in loop.txt</html>", true);
		left.add(loopWavBox);
		left.add(new JLabel("(for formats that don't store"));
		left.add(new JLabel("loop information, such as MP3)"));
		left.add(new HSeparator());

		new Header("Sample Rate Adjustment", right);
		noneRadio = new JRadioButton("Don't adjust sample rate", true);
		right.add(noneRadio);
		absoluteRadio = new JRadioButton("<html>Adjust to absolute value<br/>(uses &quot;default rate&quot; below)</html>");
		right.add(absoluteRadio);
		// HPanel adds itself to right on construction, so it needs no separate add call; Header
		// does the same for its target panel.
		JPanel factorRatePanel = new HPanel(right);
		this.relativeRadio = new JRadioButton("Factor of: ");
		// The ButtonGroup deselects the rate-factor radio when another rate radio is picked, which
		// fires the event that disables the minimum-rate controls again.
		relativeRadio.addItemListener(new FactorRateRadioListener());
		factorRatePanel.add(relativeRadio);
		this.relativeEntry = new STextField();
		factorRatePanel.add(relativeEntry);
		ButtonGroup rateGroup = new ButtonGroup();
		rateGroup.add(noneRadio);
		rateGroup.add(absoluteRadio);
		rateGroup.add(relativeRadio);
		
		right.add(new HSeparator());
		
		new Header("Amplitude (Volume) Adjustment", left);
		noAmpRadio = new JRadioButton("Don't adjust amplitude", true);
		left.add(noAmpRadio);
		JPanel dbAmpPanel = new HPanel(left);
		dbAmpRadio = new JRadioButton("Adjustment in dB: ");
		dbAmpPanel.add(dbAmpRadio);
		dbAmpEntry = new STextField();
		dbAmpPanel.add(dbAmpEntry);
		JPanel factorAmpPanel = new HPanel(left);
		factorAmpRadio = new JRadioButton("Factor of: ");
		factorAmpPanel.add(factorAmpRadio);
		factorAmpEntry = new STextField();
		factorAmpPanel.add(factorAmpEntry);
		ButtonGroup ampGroup = new ButtonGroup();
		ampGroup.add(noAmpRadio);
		ampGroup.add(dbAmpRadio);
		ampGroup.add(factorAmpRadio);
	
		new Header("Sample Rate", right);
		right.add(new JLabel("Default rate:"));
		right.add(new JLabel("(vgm/vgz rendered at this rate)"));
		JPanel defaultSampleRatePanel = new HPanel(right);
		this.defaultSampleRate = new STextField("44100");
		defaultSampleRatePanel.add(defaultSampleRate);
		defaultSampleRatePanel.add(new JLabel(" samples/sec"));
		
		right.add(new HSeparator());
		this.minRateBox = new JCheckBox("Don't go below:", true);
		right.add(minRateBox);
		JPanel minRatePanel = new HPanel(right);
		this.minRateEntry = new STextField("16000");
		minRatePanel.add(minRateEntry);
		minRatePanel.add(new JLabel(" samples/sec"));
		minRateBox.setEnabled(false);  //Initially, because we start with noneRadio selected
		minRateEntry.setEnabled(false);
		
		right.add(new HSeparator());
		JPanel ofp = new JPanel();
		ofp.setLayout(new BoxLayout(ofp, BoxLayout.X_AXIS));
		ofp.setAlignmentX(0f);
		new Header("Output as:  ", ofp);
		outputExtEntry = new JComboBox();
		// The combo box starts on the first list entry, which is BRSTM or LOGG, and both can loop;
		// that matches loopTrimBox starting disabled below.
		List<OutputFormat> list = OutputFormat.list;
		for(int i=0; i<list.size(); i++)
			outputExtEntry.addItem(list.get(i));
		outputExtEntry.addItemListener(new OutputFormatListener());
		ofp.add(outputExtEntry);
		right.add(ofp);
		
		loopTrimBox = new JCheckBox("Trim to end of first loop");
		loopTrimBox.setEnabled(false);
		right.add(loopTrimBox);
		this.pack();
	}

	/**
	 * Enables the trim checkbox only for formats that cannot store a loop, such as MP3 or WAV, and
	 * disables it for BRSTM or LOGG. The combo box fires a deselect event for the old item before
	 * the select event for the new one, so the last call leaves the box matching the new format.
	 */
	private class OutputFormatListener implements ItemListener {

		@Override public void itemStateChanged(ItemEvent event) {
			OutputFormat of = (OutputFormat) event.getItem();

			if(of.canLoop()) {
				loopTrimBox.setEnabled(false);
			} else {
				loopTrimBox.setEnabled(true);
			}
		}
	}

	/**
	 * Watches only the rate-factor radio: the minimum-rate checkbox and field are usable exactly
	 * while that radio is selected, the same case in which populateOptionSet reads them.
	 */
	private class FactorRateRadioListener implements ItemListener {
		
		@Override
		public void itemStateChanged(ItemEvent event) {
			AbstractButton button = (AbstractButton) event.getItem();
			if(button.isSelected()) { // Fired once on checking and once on unchecking
				minRateBox.setEnabled(true);
				minRateEntry.setEnabled(true);
			}
			else {
				minRateBox.setEnabled(false);
				minRateEntry.setEnabled(false);
			}
		}
	}

	/**
	 * A horizontal, left-aligned row that attaches itself to the given parent when constructed.
	 */
	private static class HPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		public HPanel(JComponent addTo) {
			this.setAlignmentX(0.0f);
			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			addTo.add(this);
		}
	}

	private static class HSeparator extends JSeparator {

		private static final long serialVersionUID = 1L;

		public HSeparator() {
			super();
		}
	}

	private static class Header extends JLabel {

		private static final long serialVersionUID = 1L;

		private static final Border hBorder = BorderFactory.createEmptyBorder(0, 0, 8, 0);

		public Header(String title, JComponent addTo) {
			super(title);
			super.setForeground(Color.blue);
			this.setBorder(hBorder);
			addTo.add(this);
		}
	}
	
	/**
	 * Caps the field at 100x20 so that a BoxLayout row does not stretch it across the dialog
	 * width.
	 */
	private static class STextField extends JTextField {

		private static final long serialVersionUID = 1L;
		
		private static Dimension SIZE = new Dimension(100, 20);
		
		public STextField() {
			super();
			this.setMaximumSize(SIZE);
		}
		
		public STextField(String text) {
			this();
			this.setText(text);
		}
	}

	private class ButtonPanel extends JPanel {

		private static final long serialVersionUID = 1L;
		
		public ButtonPanel() {
			// The six rows fill in order: OK, Cancel, a blank label, Help, then two blank labels
			// as spacers, so the buttons keep a fixed height.
			GridLayout layout = new GridLayout(6, 1);
			layout.setHgap(4);
			layout.setVgap(4);
			this.setLayout(layout);
			this.setPreferredSize(new Dimension(96, 128));

			JButton ok = new JButton("OK");
			this.add(ok);
			ok.addActionListener(new ActionListener() {

				@Override public void actionPerformed(ActionEvent event) {
					// The flag must be set before hiding, because hiding releases the blocked
					// setVisible(true) call in ask(), which then reads it.
					keepGoing = true;
					dialog.setVisible(false);
				}
			});

			JButton cancel = new JButton("Cancel");
			this.add(cancel);
			cancel.addActionListener(new ActionListener() {

				@Override public void actionPerformed(ActionEvent event) {
					dialog.setVisible(false);
				}
			});
			this.add(new JLabel());
			JButton help = new JButton("Help");
			this.add(help);
			help.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent event) {
					// A new help dialog is created on each press.
					new HelpDialog().setVisible(true);
				}
			});
			this.add(new JLabel());
			this.add(new JLabel());
		}
	}
	
	public boolean getKeepGoing() {
		return this.keepGoing;
	}
	
	/**
	 * Blocks while the modal dialog is open, then disposes it; returns true and fills the
	 * OptionSet only when OK was pressed.
	 */
	public boolean ask() {
		this.setVisible(true);
		this.dispose();
		if(this.keepGoing) {
			this.populateOptionSet();
			return true;
		}
		return false;
	}
	
	/**
	 * Reads only the controls that apply to the current choices. For example, when no amplitude
	 * radio other than "don't adjust" is selected, ampType and ampAmount are not written and keep
	 * whatever the OptionSet held before.
	 */
	private void populateOptionSet() {
		opts.setConvertToMono(mono.isSelected());
		try {
			opts.setDefaultRate(Integer.parseInt(defaultSampleRate.getText()));
		} catch (NumberFormatException e1) {
			JOptionPane.showMessageDialog(null,defaultSampleRate.getText()+" is not a number.");
		}
		if (dbAmpRadio.isSelected()) {
			try {
				// The type is set before the parse, so the catch branch has to reset it to NO_AMP
				// when text such as "loud" fails to parse.
				opts.setAmpType(OptionSet.DB_TYPE);
				opts.setAmpAmount(Double.parseDouble(dbAmpEntry.getText()));
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null,dbAmpEntry.getText()+" is not a number.");
				opts.setAmpType(OptionSet.NO_AMP);
			}
		}
		else if (factorAmpRadio.isSelected()){
			try {
				opts.setAmpType(OptionSet.AMPLITUDE_TYPE);
				opts.setAmpAmount(Double.parseDouble(factorAmpEntry.getText()));
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null,factorAmpEntry.getText()+" is not a number.");
				opts.setAmpType(OptionSet.NO_AMP);
			}			
		}
		opts.setLoopWav(loopWavBox.isSelected());
		opts.setLoopTrim(loopTrimBox.isSelected());
		// This parse decides the stored rate: "0" or "-5" are thrown into the catch branch just
		// like non-numbers, and the rate falls back to 44100.
		try {
			int defaultRate = Integer.parseInt(defaultSampleRate.getText());
			if(defaultRate <= 0) {
				throw new NumberFormatException();
			}
			opts.setDefaultRate(defaultRate);
		} catch(NumberFormatException nfe) {
			Shared.errorDialog("The sample rate "+defaultSampleRate.getText()+" is not a positive integer.\n"+
					"Defaulting to 44100.");
			opts.setDefaultRate(44100);
		}
		
		if(absoluteRadio.isSelected())
			opts.setConvertRate(OptionSet.RATE_ABSOLUTE);
		else if (relativeRadio.isSelected()) {
			try {
				double rateChange = Double.parseDouble(relativeEntry.getText());
				// Only a factor strictly between 0 and 1 is accepted, so the rate can only go
				// down: 0.5 gives RATE_RELATIVE with factor 0.5, while 0, 1 or 1.5 end in
				// RATE_NO_CONVERSION.
				if(rateChange > 0 && rateChange < 1) {
					opts.setRateFactor(rateChange);
					opts.setConvertRate(OptionSet.RATE_RELATIVE);
				}
				else
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				Shared.errorDialog("The ratio "+relativeEntry.getText()+" is not a number between 0 and 1.\n"+
					"The sample rate will not be changed.");
				opts.setConvertRate(OptionSet.RATE_NO_CONVERSION);
			}
		}
		else //Not enough info assume it wants no rate conversion
			opts.setConvertRate(OptionSet.RATE_NO_CONVERSION);
		
		// When this branch does not run, minimumRate keeps its earlier value, which is 0 for a new
		// OptionSet; a parse failure also sets 0 and only prints to standard output.
		if(relativeRadio.isSelected() && minRateBox.isSelected()) //Only if relative is on and minimum rate chosen
			try {
				opts.setMinimumRate(Integer.parseInt(minRateEntry.getText()));						
			} catch (NumberFormatException e) {
				System.out.println(minRateEntry.getText()+" is not a number. Won't use a minimum rate.");
				opts.setMinimumRate(0);
			}
			
		// The cast holds because the combo box is filled only with OutputFormat items.
		opts.setOutputFormat((OutputFormat) outputExtEntry.getSelectedItem());
		
	}
}
