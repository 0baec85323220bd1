package us.lorbetec.brawl.rateconv;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Remembers that the window's close button was pressed.
 */
public class CustomFrameListener extends WindowAdapter {

	private boolean pressed = false;

	@Override
	public void windowClosing(WindowEvent e) {
		pressed = true;
	}

	public boolean wasPressed() {
		return pressed;
	}
}
