/*
 * Tests the static game options: which limits apply under the alternate-limits flag, how slider
 * positions map to values on each side of zero, and restoring the loaded values. The hook after
 * each test restores the values and clears the flag, because the fields are static and shared
 * across tests.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GameOptionsTest {

	@AfterEach
	void restore() {
		GameOptions.restoreValues();
		GameOptions.useAltLimits = false;
	}

	@Test
	void theLargerLimitsApplyOnlyWithEnoughMemory() {
		// With the flag off the low limits apply, and with it on the high and max limits apply.
		GameOptions.useAltLimits = false;
		assertEquals(GameOptions.lowLimit, GameOptions.getPrimaryLimit());
		assertEquals(GameOptions.secondaryLowLimit, GameOptions.getSecondaryLimit());
		GameOptions.useAltLimits = true;
		assertEquals(GameOptions.highLimit, GameOptions.getPrimaryLimit());
		assertEquals(GameOptions.maxLimit, GameOptions.getSecondaryLimit());
	}

	@Test
	void theSlidersMapBelowAndAboveTheNeutralValueDifferently() {
		// The sample points give 0 at -100 and 0.5 at -50, which is 0.01 per step below zero. They
		// give 3.0 at 50 and 5.0 at 150, which is 0.02 per step above it.
		assertEquals(0.0F, GameOptions.toBrightness(-100));
		assertEquals(0.5F, GameOptions.toBrightness(-50));
		assertEquals(3.0F, GameOptions.toBrightness(50));
		assertEquals(5.0F, GameOptions.toBrightness(150));
		assertEquals(-50, GameOptions.fromBrightness(0.5F));
		assertEquals(50, GameOptions.fromBrightness(3.0F));
		// -100 maps to a distance of 0.001, and the distance and scale mappings each return -40
		// after a round trip from -40.
		assertEquals(0.001F, GameOptions.toDistance(-100));
		assertEquals(-40, GameOptions.fromDistance(GameOptions.toDistance(-40)));
		assertEquals(-40, GameOptions.fromScale(GameOptions.toScale(-40)));
	}

	@Test
	void restoringTakesBackTheLoadedValues() {
		// Keeps the loaded values, changes all three fields, and expects restoreValues to bring
		// each one back.
		float low = GameOptions.lowScale, brightness = GameOptions.brightnessScale;
		int red = GameOptions.redLevel;
		GameOptions.lowScale = GameOptions.toScale(30);
		GameOptions.brightnessScale = GameOptions.toBrightness(30);
		GameOptions.redLevel = red + 7;
		GameOptions.restoreValues();
		assertEquals(low, GameOptions.lowScale);
		assertEquals(brightness, GameOptions.brightnessScale);
		assertEquals(red, GameOptions.redLevel);
	}
}
