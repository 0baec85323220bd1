/*
 * Callback notified through an OpponentComboBoxEvent when an opponent is chosen.
 */
package us.lorbetec.brawl.common2;

import java.util.EventListener;

public interface OpponentComboBoxListener extends EventListener {
	public void newOpponentSelected(OpponentComboBoxEvent event);
}
