package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GraphicsSettingsTest {

	@AfterEach
	void restore() {
		GameOptions.vSyncOn = true;
		GameOptions.fancyGraphics = GameOptions.tooltips = GameOptions.showHud = false;
		SettingsDialog.setDebugEnabled(true);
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

	/** The publishing dialog turns the settings' debug flag; the detected detail level follows it. */
	@Test
	void theDetectedDetailLevelFollowsTheSettingsDebugFlag() {
		GameOptions.vSyncOn = GameOptions.fancyGraphics = GameOptions.tooltips = GameOptions.showHud = true;
		assertEquals(DetailLevel.MEDIUM, GraphicsSettings.detectSettings().getDetail());
		SettingsDialog.setDebugEnabled(false);
		assertEquals(DetailLevel.LOW, GraphicsSettings.detectSettings().getDetail());
	}

	/** An empty settings file is read as one without settings, whatever the debug flag. */
	@Test
	void anEmptySettingsFileIsReadWithTheDebugFlagOff() {
		SettingsDialog.setDebugEnabled(false);
		assertTrue(GraphicsSettings.readLines(new ByteArrayInputStream(new byte[0])));
	}
}
