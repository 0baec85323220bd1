/*
 * A number spinner whose text field selects its whole value on each focus gain, so typing replaces
 * it.
 */
package us.lorbetec.brawl.common2.event;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

public class Spinner extends JSpinner {

	public Spinner(SpinnerNumberModel objectModel) {
		// A SpinnerNumberModel makes JSpinner create a NumberEditor, which the cast below relies
		// on.
		super(objectModel);

		// select the whole value when the text field gains focus
		final NumberEditor editor = (NumberEditor) getEditor();
		editor.getTextField().addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
			}

			public void focusGained(FocusEvent e) {
				// Deferred to the event queue so the selection happens after the current focus
				// event has been handled.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						editor.getTextField().selectAll();
					}
				});
			}
		});
	}
}
