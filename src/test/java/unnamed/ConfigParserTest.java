/*
 * Tests ConfigParser on settings strings: comma-separated key=value maps, semicolon-separated
 * lists of maps and comma-separated int arrays.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigParserTest {

	@Test
	void readsMapsListsAndArraysOfASettingsValue() {
		// Keys and values are trimmed, inner spaces stay, and a key without = maps to an empty
		// string.
		PropertyMap map = ConfigParser.parseMap("a=1, b = x y ,flag");
		assertEquals("1", map.getString("a"));
		assertEquals("x y", map.getString("b"));
		assertEquals("", map.getString("flag"));

		// The blank middle item is dropped, giving two maps; a null input gives an empty list.
		List<PropertyMap> list = ConfigParser.parseList("name=p1,size=2; ;name=p2");
		assertEquals(2, list.size());
		assertEquals(2, list.get(0).getInt("size", 0));
		assertEquals("p2", list.get(1).getString("name"));
		assertEquals(0, ConfigParser.parseList(null).size());

		assertArrayEquals(new int[] { 3, -1, 7 }, ConfigParser.parseArray("3, -1,7"));
		// Blank input gives an empty array, while a non-number throws NumberFormatException.
		assertArrayEquals(new int[0], ConfigParser.parseArray(" "));
		assertThrows(NumberFormatException.class, () -> ConfigParser.parseArray("3,x"));
	}
}
