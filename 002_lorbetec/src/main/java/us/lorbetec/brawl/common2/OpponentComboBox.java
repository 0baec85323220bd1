/*
 * Non-editable combo box offering every Opponent in table order; subclasses supply save and load
 * to tie the selection to an opponent slot of a DatSection. Each action event saves the chosen
 * opponent, or reloads when nothing is selected, and a separate listener list reports new opponent
 * ids.
 */
package us.lorbetec.brawl.common2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.event.EventListenerList;

import us.lorbetec.StatusBar;

public abstract class OpponentComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	protected DatSection section;
	protected int opponentNumber;

	protected StatusBar sb;

	public OpponentComboBox(DatSection section, int opponentNumber, StatusBar sb) {
		super();
		this.sb = sb;
		this.section = section;
		this.opponentNumber = opponentNumber;

		for (Opponent o : Opponent.opponents) {
			addItem(o);
		}

		setEditable(false);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateIfValid();
			}
		});

		// load runs after the items exist, so it can select among them.
		load();
	}

	private void updateIfValid() {
		Opponent o = (Opponent)getSelectedItem();
		if (o != null) {
			setSelectedItem(o);
			save(o);
		} else {
			load();
		}
	}

	protected abstract void save(Opponent o);
	protected abstract void load();

	public String toString() {
		return getSelectedItem().toString();
	}

	protected EventListenerList listenerList = new EventListenerList();

	public void addOpponentComboBoxListener(OpponentComboBoxListener l) {
		listenerList.add(OpponentComboBoxListener.class, l);
	}
	public void removeOpponentComboBoxListener(OpponentComboBoxListener l) {
		listenerList.remove(OpponentComboBoxListener.class, l);
	}

	protected void fireListeners(byte id) {
		Object[] listeners = listenerList.getListenerList();
		// getListenerList returns class and listener side by side in pairs, hence the step of two
		// and the listener at i+1.
		for (int i=0; i<listeners.length; i+=2) {
			if (listeners[i]==OpponentComboBoxListener.class) {
				((OpponentComboBoxListener)listeners[i+1]).newOpponentSelected(new OpponentComboBoxEvent(this, id));
			}
		}
	}
}
