package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Measurement2Test {

	@Test
	void convertsBetweenUnitsByTheirSize() {
		Measurement2<LengthUnit> m = new Measurement2<>(LengthUnit.CENTIMETER, 250).to(LengthUnit.METRE);
		assertEquals(2.5, m.doubleValue(), 1e-12);
		assertEquals(LengthUnit.METRE, m.getUnit());
		assertEquals(25.0, new Measurement2<>(LengthUnit.METRE, 2.5).to(LengthUnit.DECIMETER).doubleValue(), 1e-12);
	}
}
