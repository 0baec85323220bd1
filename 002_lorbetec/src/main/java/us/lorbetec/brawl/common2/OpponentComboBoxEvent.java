/*
 * Event carrying the source component and the byte id of the newly chosen opponent.
 */
package us.lorbetec.brawl.common2;

import java.util.EventObject;

public class OpponentComboBoxEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private byte charID;
	public OpponentComboBoxEvent(Object source, byte charID) {
		super(source);
		this.charID = charID;
	}
	
	public byte getID() {
		return charID;
	}
}
