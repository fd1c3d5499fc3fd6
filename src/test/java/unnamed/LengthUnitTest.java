package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LengthUnitTest {

	@Test
	void readsLengthsInMetres() {
		assertEquals(2.5, LengthUnit.parse(" 2.5 "));
		assertEquals(2.5, LengthUnit.parse("250 cm"), 1e-12);
		assertEquals(0.35, LengthUnit.parse("3,5dm"), 1e-12);
		assertEquals(0.0254, LengthUnit.parse("1 in"), 1e-12);
		assertEquals(4.0, LengthUnit.parse("4m"));
		assertNull(LengthUnit.parse("cm"));
		assertNull(LengthUnit.parse("abc"));
		assertNull(LengthUnit.parse(null));
	}
}
