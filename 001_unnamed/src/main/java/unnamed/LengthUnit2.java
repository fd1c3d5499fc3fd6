package unnamed;

/** The units a span of time is given in; the base unit is the millisecond. */
public enum LengthUnit2 {

    MILLISECONDS(1), SECONDS(1000), MINUTES(60_000), HOURS(3_600_000), DAY(86_400_000);

    private final long millis;

    LengthUnit2(long millis) {
        this.millis = millis;
    }

    /** {@code value} of {@code unit} in milliseconds. */
    public static double toMillis(double value, LengthUnit2 unit) {
        return value * unit.millis;
    }

    public static double toBaseUnits(double value, LengthUnit2 unit) { return toMillis(value, unit); }

    public static double convert(double value, LengthUnit2 unit) { return toMillis(value, unit); }

    public static double factor(double value, LengthUnit2 unit) { return toMillis(value, unit); }
}
