package unnamed;

/** The units a span of time is given in; the base unit is the millisecond. */
public enum LengthUnit2 implements Measurement2.Unit {

    MILLISECONDS(1, "ms"), SECONDS(1000, "s"), MINUTES(60_000, "min"), HOURS(3_600_000, "h"), DAY(86_400_000, "d");

    private final long millis;
    private final String symbol;

    LengthUnit2(long millis, String symbol) {
        this.millis = millis;
        this.symbol = symbol;
    }

    @Override
    public double getFactor() {
        return millis;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public UnitKind getKind() {
        return UnitKind.TIME;
    }

    /** {@code value} of {@code unit} in milliseconds. */
    public static double toMillis(double value, LengthUnit2 unit) {
        return value * unit.millis;
    }

    public static double toBaseUnits(double value, LengthUnit2 unit) { return toMillis(value, unit); }

    public static double convert(double value, LengthUnit2 unit) { return toMillis(value, unit); }

    public static double factor(double value, LengthUnit2 unit) { return toMillis(value, unit); }
}
