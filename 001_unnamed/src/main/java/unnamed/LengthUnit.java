package unnamed;

import java.util.Locale;

/** The units lengths are given in, with their symbols and their size in metres. */
public enum LengthUnit implements Measurement2.Unit {
	METRE("m", 1), DECIMETER("dm", 0.1), CENTIMETER("cm", 0.01), INCH("in", 0.0254);

	private final String symbol;
	private final double factor;

	LengthUnit(String symbol, double factor) {
		this.symbol = symbol;
		this.factor = factor;
	}

	public static LengthUnit defaultUnit() {
		return METRE;
	}

	public String getSymbol() {
		return symbol;
	}

	/** Metres in one of this unit. */
	public double getFactor() {
		return factor;
	}

	public double getScale() {
		return factor;
	}

	public UnitKind getKind() {
		return UnitKind.LENGTH;
	}

	/**
	 * The length, in metres, of a text such as {@code "2.5"}, {@code "250 cm"} or {@code "3,5in"} (no unit: metres;
	 * a decimal comma is read as a point); null when the text is no length.
	 */
	public static Double parse(String text) {
		if (text == null)
			return null;
		String t = text.trim().replace(',', '.').toLowerCase(Locale.ROOT);
		LengthUnit unit = null;
		for (LengthUnit u : values()) {
			if (t.endsWith(u.symbol) && (unit == null || u.symbol.length() > unit.symbol.length()))
				unit = u;
		}
		if (unit == null)
			unit = METRE;
		else
			t = t.substring(0, t.length() - unit.symbol.length()).trim();
		try {
			return Double.parseDouble(t) * unit.factor;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
