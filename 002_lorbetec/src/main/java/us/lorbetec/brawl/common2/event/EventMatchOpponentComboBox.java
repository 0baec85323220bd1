package us.lorbetec.brawl.common2.event;

import us.lorbetec.StatusBar;
import us.lorbetec.brawl.common2.DatSection;
import us.lorbetec.brawl.common2.Opponent;
import us.lorbetec.brawl.common2.OpponentComboBox;

/**
 * The character of one event match opponent. A chosen opponent goes to the listeners, which
 * write its id.
 */
public class EventMatchOpponentComboBox extends OpponentComboBox {

	private static final long serialVersionUID = 1L;

	public EventMatchOpponentComboBox(DatSection section, int opponentNumber, StatusBar sb) {
		super(section, opponentNumber, sb);
	}

	@Override
	protected void save(Opponent o) {
		fireListeners(o.getID());
	}

	@Override
	protected void load() {
		setSelectedItem(Opponent.opponentFor(section.eventMatch_getOpponent(opponentNumber)));
	}
}
