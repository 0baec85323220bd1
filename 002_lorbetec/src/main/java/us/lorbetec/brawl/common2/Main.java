/*
 * Chooses which editor to start. A --event or --allstar argument picks one directly, with the last
 * such flag winning, and any other arguments pass through to that editor's main. With neither
 * flag, a small dialog offers both editors, and each button closes the dialog before starting its
 * editor with the same arguments.
 */
package us.lorbetec.brawl.common2;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;

import us.lorbetec.brawl.common2.allstar.AllStarEditor;
import us.lorbetec.brawl.common2.event.EventEditor;

public class Main {

	public static void main(String[] args) {

		char toLaunch = 'c'; // show the chooser unless a flag selects an editor

		ArrayList<String> argsList = new ArrayList<String>(args.length);
		for (String arg : args) {
			if ("--event".equals(arg)) {
				toLaunch = 'e';
			} else if ("--allstar".equals(arg)) {
				toLaunch = 'a';
			} else {
				argsList.add(arg);
			}
		}
		// Final so that the button listeners can pass the filtered arguments on.
		final String[] newArgs = argsList.toArray(new String[argsList.size()]);

		if (toLaunch == 'e') {
			EventEditor.main(newArgs);
		} else if (toLaunch == 'a') {
			AllStarEditor.main(newArgs);
		} else if (toLaunch == 'c') {

			final JDialog dialog = new JDialog();
			// Closing the chooser without a choice ends the program.
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setLayout(new GridLayout(2, 1));

			JButton allstar = new JButton("All-Star Editor 1.2");
			allstar.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dialog.dispose();
					AllStarEditor.main(newArgs);
				}
			});
			dialog.add(allstar);

			JButton event = new JButton("Event Match Editor 1.2");
			event.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dialog.dispose();
					EventEditor.main(newArgs);
				}
			});
			dialog.add(event);

			dialog.pack();
			dialog.setVisible(true);
		}

	}

}
