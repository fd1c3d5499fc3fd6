package unnamed;

/**
 * A value with its unit (a length in centimetres, an area in square metres...). Units that implement {@link Unit}
 * convert into each other by their size in the base unit; other units are taken as the base unit.
 */
public class Measurement2<U> {

	/** A unit: its size in the base unit of its kind (metre, square metre...) and its symbol. */
	public interface Unit {
		double getFactor();

		String getSymbol();

		UnitKind getKind();
	}

	private final U unit;
	private final double value;

	public Measurement2(U unit, double value) {
		this.unit = unit;
		this.value = value;
	}

	public U getUnit() {
		return unit;
	}

	/** @return the same quantity in the given unit */
	public <V> Measurement2<V> to(V target) {
		return new Measurement2<>(target, value * factor(unit) / factor(target));
	}

	public double doubleValue() {
		return value;
	}

	public float floatValue() {
		return (float) value;
	}

	/** @return the value with the given number of decimals, followed by the unit's symbol */
	public String format(int digits) {
		String text = String.format("%." + digits + "f", value);
		return unit instanceof Unit u ? text + " " + u.getSymbol() : text;
	}

	/** @return the value with the given number of decimals in the locale's format, followed by the unit's symbol */
	public String format(int digits, java.util.Locale locale) {
		String text = String.format(locale, "%." + digits + "f", value);
		return unit instanceof Unit u ? text + " " + u.getSymbol() : text;
	}

	/** @return the kind of quantity the unit measures; {@link UnitKind#NUMBER} for a unit of no kind */
	public UnitKind getKind() {
		return unit instanceof Unit u ? u.getKind() : UnitKind.NUMBER;
	}

	/**
	 * @return the value as a number in the given unit: a measurement converted, a number as it is, a flag as 1 or
	 *         0, a text parsed; null for anything else
	 */
	public static Number toNumber(Object value, Object unit) {
		if (value instanceof Measurement2<?> m)
			return m.to(unit).doubleValue();
		if (value instanceof Number n)
			return n;
		if (value instanceof Boolean b)
			return b ? 1 : 0;
		if (value instanceof String text)
			return Double.valueOf(text.trim());
		return null;
	}

	private static double factor(Object unit) {
		return unit instanceof Unit u ? u.getFactor() : 1.0;
	}

	/** @return the value as a measurement: itself, a plain number as a number of no unit, else null */
	@SuppressWarnings("unchecked")
	public static <V> Measurement2<V> from(Object value) {
		if (value instanceof Measurement2<?> m)
			return (Measurement2<V>) m;
		return value instanceof Number n ? new Measurement2<>((V) NumberFormatter.NUMBER, n.doubleValue()) : null;
	}

	/** Whether the value measures the given kind of quantity. */
	public boolean isCompatible(UnitKind kind) {
		return getKind() == kind;
	}

	/** @return the value with two decimals and the unit's symbol */
	public String toDisplayString() {
		return format(2);
	}
}
