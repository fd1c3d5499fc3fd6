package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GraphicsSettingsTest {

	@AfterEach
	void restore() {
		GameOptions.vSyncOn = true;
	}

	/** The settings dialog asks this detail level to decide on its 3D tab. */
	@Test
	void theDetailLevelTheSettingsAskFollowsTheDisplayOptions() {
		new AppContext3();
		GameOptions.vSyncOn = false;
		assertEquals(DetailLevel.VERY_LOW, AppContext3.getInstance().getDetailLevel());
		GameOptions.vSyncOn = true;
		assertNotEquals(DetailLevel.VERY_LOW, AppContext3.getInstance().getDetailLevel());
	}
}
