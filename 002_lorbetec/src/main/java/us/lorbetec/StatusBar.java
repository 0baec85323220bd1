/*
 * Shows one line of text at the bottom of a window beside an X button. showTemporarily paints a
 * message in a given color and starts a one-shot Swing timer; after a second the timer puts the
 * original color back but leaves the text in place. setText and the X button stop that timer and
 * restore the color at once, and the button also blanks the text.
 */
package us.lorbetec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class StatusBar extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Border BORDER = BorderFactory
			.createBevelBorder(BevelBorder.LOWERED);

	private JLabel label;
	private Timer timer;

	private Color defaultColor;

	public StatusBar() {
		setLayout(new BorderLayout());
		setBorder(BORDER);

		label = new JLabel();
		// Captured before any text is set, this is the color every reset path returns to.
		defaultColor = label.getForeground();
		label.setText("\n");
		add(label, BorderLayout.CENTER);

		// Restores the default text color once a temporary message expires
		timer = new Timer(0, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				label.setForeground(defaultColor);
			}
		});
		timer.setRepeats(false);

		JButton x = new JButton("X");
		x.setMargin(new Insets(0, 4, 0, 4));
		x.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (timer.isRunning()) {
					timer.stop();
				}
				label.setForeground(defaultColor);
				label.setText(" ");
			}
		});
		add(x, BorderLayout.EAST);

	}

	/**
	 * Get the label used on this status bar.
	 */
	public JLabel getLabel() {
		return label;
	}

	public void showTemporarily(Exception e) {
		showTemporarily(e.getMessage(), Color.red);
	}

	public void showTemporarily(String s, Color c) {
		if (timer.isRunning()) {
			timer.stop();
		}
		label.setText(s);
		label.setForeground(c);
		// Stopping first means a newer message replaces the old one and restarts the full
		// one-second wait.
		timer.setInitialDelay(1000);
		timer.start();
	}

	public void setText(String text) {
		timer.stop();
		label.setForeground(defaultColor);
		label.setText(text);
	}

	public String getText() {
		return label.getText();
	}

}
