package us.lorbetec.brawl.common2.allstar;

import us.lorbetec.StatusBar;
import us.lorbetec.brawl.common2.DatSection;
import us.lorbetec.brawl.common2.Opponent;
import us.lorbetec.brawl.common2.OpponentComboBox;

/**
 * One of the four opponents of an All-Star section. A chosen opponent goes to the listeners,
 * which write its id.
 */
public class AllStarOpponentComboBox extends OpponentComboBox {

	private static final long serialVersionUID = 1L;

	public AllStarOpponentComboBox(DatSection section, int opponentNumber, StatusBar sb) {
		super(section, opponentNumber, sb);
	}

	@Override
	protected void save(Opponent o) {
		fireListeners(o.getID());
	}

	@Override
	protected void load() {
		setSelectedItem(Opponent.opponentFor(section.allStar_getOpponent(opponentNumber)));
	}
}
