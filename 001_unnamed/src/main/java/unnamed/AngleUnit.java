package unnamed;

/** The units angles are given in, with their size in radians. */
public enum AngleUnit implements Measurement2.Unit {
	RADIAN("rad", 1);

	private final String symbol;
	private final double factor;

	AngleUnit(String symbol, double factor) {
		this.symbol = symbol;
		this.factor = factor;
	}

	@Override
	public double getFactor() {
		return factor;
	}

	@Override
	public String getSymbol() {
		return symbol;
	}

	@Override
	public UnitKind getKind() {
		return UnitKind.ANGLE;
	}

	public static AngleUnit defaultUnit() {
		return RADIAN;
	}
}
