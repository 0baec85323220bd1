package us.lorbetec.brawl.common2.event;

import us.lorbetec.StatusBar;
import us.lorbetec.brawl.common2.DatSection;
import us.lorbetec.brawl.common2.Shared;
import us.lorbetec.brawl.common2.Stage;
import us.lorbetec.brawl.common2.StageComboBox;

/**
 * The stage of an event match section, a single byte.
 */
public class EventMatchStageComboBox extends StageComboBox {

	private static final long serialVersionUID = 1L;

	public EventMatchStageComboBox(DatSection section, StatusBar sb) {
		super(section, 1, sb);
	}

	@Override
	protected void save(Stage s) {
		section.eventMatch_setStage(s.getID());
	}

	/**
	 * An id with no stage is shown as its hex text.
	 */
	@Override
	protected void load() {
		int id = section.eventMatch_getStage();
		Stage s = Stage.stageFor(id);
		setSelectedItem(s != null ? s : Shared.hex(id));
	}
}
