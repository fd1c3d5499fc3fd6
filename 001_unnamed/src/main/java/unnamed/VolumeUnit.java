package unnamed;

/** The units volumes are given in, with their size in cubic metres. */
public enum VolumeUnit implements Measurement2.Unit {
	METRE3("m\u00b3", 1);

	private final String symbol;
	private final double factor;

	VolumeUnit(String symbol, double factor) {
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
		return UnitKind.VOLUME;
	}
}
