package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import core.AppSettings;
import core.DemoType;
import core.EffectSettings;
import core.ProjectData;

/**
 * The rules the demonstration settings dialog rests on. (The dialog itself can't be built here: its icons go through
 * BuildInfo, whose static block stops on the blank string table.)
 */
class ModeSettingsDialogTest {

	@Test
	void appliedSettingsAreTheOnesTheDialogStartsFrom() {
		EffectSettings edited = new EffectSettings(AppPaths2.getInstance().getEffectSettings(DemoType.DEMO_HQ_FLATTEN));
		assertEquals(3, edited.getMode());
		edited.setStrength(2.5f);
		edited.setSize((byte) 128);
		AppSettings.getInstance().applyEffectSettings(edited, true);
		edited.setStrength(6f);

		EffectSettings stored = AppPaths2.getInstance().getEffectSettings(DemoType.DEMO_HQ_FLATTEN);
		assertNotSame(edited, stored);
		assertEquals(2.5f, stored.getStrength());
		assertEquals(128, stored.getSize());
		assertTrue(AppSettings.getInstance().isPaletteMode());
	}

	@Test
	void slidersStepThroughTheirDecimalRange() {
		RangeSlider offset = new RangeSlider(-1.0, 1.0, 0.1);
		assertEquals(20, offset.getMaximum());
		offset.setDoubleValue(0.3);
		assertEquals(13, offset.getValue());
		assertEquals(0.3, offset.getDoubleValue(), 1e-9);
		assertEquals(0.1, new RangeSlider(0.1f, 4.1f, 0.1f).valueConverter().apply(0), 1e-6);
	}

	@Test
	void theCountTakesTheSelectedProjectsFilesUpToTheSize(@TempDir Path dir) throws Exception {
		for (String name : new String[] { "a.png", "b.png", "c.png" })
			Files.writeString(dir.resolve(name), name);
		AppSettings settings = AppSettings.getInstance();
		settings.setCurrentProject(new ProjectData(dir.resolve("project.properties")));
		try {
			assertEquals(2, settings.findCandidates(null, 2).size());
			assertEquals(3, settings.findCandidates(null, 128).size());
		} finally {
			settings.setCurrentProject(null);
		}
		assertEquals(0, settings.findCandidates(null, 128).size());
	}
}
