package us.lorbetec.brawl.common2.allstar;

import us.lorbetec.StatusBar;
import us.lorbetec.brawl.common2.DatSection;
import us.lorbetec.brawl.common2.Shared;
import us.lorbetec.brawl.common2.Stage;
import us.lorbetec.brawl.common2.StageComboBox;

/**
 * One of the four stage ids of an All-Star section.
 */
public class AllStarStageComboBox extends StageComboBox {

	private static final long serialVersionUID = 1L;

	public AllStarStageComboBox(DatSection section, int stageNumber, StatusBar sb) {
		super(section, stageNumber, sb);
	}

	/**
	 * The id is stored as an unsigned int, so "-none-" is written as 0xFF. An id that already
	 * stands for the stage is left as it is.
	 */
	@Override
	protected void save(Stage s) {
		if (!s.equals(Stage.stageFor(section.allStar_getStage(stageNumber)))) {
			section.allStar_setStage(stageNumber, s.getID() & 0xFF);
		}
	}

	/**
	 * An id with no stage is shown as its hex text.
	 */
	@Override
	protected void load() {
		int id = section.allStar_getStage(stageNumber);
		Stage s = Stage.stageFor(id);
		setSelectedItem(s != null ? s : Shared.hex(id));
	}
}
