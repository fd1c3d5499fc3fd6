package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class TabPanelHelperTest {

	@Test
	void mergingCopiesTheIntegerSettingUnderItsKey() {
		// the setting names are blank entries (read as "null"), so the settings of index 2 are all named "null2";
		// the integer setting is copied last
		PropertyMap source = new PropertyMap();
		source.put("null2", "7");
		PropertyMap copy = TabPanelHelper.mergeSettings(source, null, "2");
		assertEquals(7, copy.get("null2"));
		assertFalse(copy.containsKey("7"));
	}
}
