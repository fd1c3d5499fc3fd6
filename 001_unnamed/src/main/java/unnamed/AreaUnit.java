package unnamed;

/** The units areas are given in, with their size in square metres. */
public enum AreaUnit implements Measurement2.Unit {
	METRE2("m\u00b2", 1);

	private final String symbol;
	private final double factor;

	AreaUnit(String symbol, double factor) {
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
		return UnitKind.SURFACE;
	}
}
