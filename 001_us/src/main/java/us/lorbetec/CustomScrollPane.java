/*
 * Shows one text label, which Swing renders as HTML when it starts with <html>, inside a bordered
 * panel stacked top to bottom and wrapped in a scroll pane with a fixed preferred size.
 */
package us.lorbetec;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class CustomScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public CustomScrollPane(String text, Dimension size) {
		// The default border adds 4 pixels of empty space on every side of the label.
		this(text, size, BorderFactory.createEmptyBorder(4, 4, 4, 4));
	}

	public CustomScrollPane(String text, Dimension size, Border border) {
		JPanel panel = new JPanel();
		panel.setBorder(border);
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.add(new JLabel(text));
		this.setViewportView(panel);
		// The preferred size, not the text length, decides how large the pane asks to be, so
		// longer text scrolls inside it.
		this.setPreferredSize(size);
	}
}
