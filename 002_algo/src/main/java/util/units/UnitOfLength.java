/*
 * Converts metres to each unit by multiplying by that unit's count per metre; for example, 1 m
 * gives about 3.2808 ft.
 */
package util.units;

/**
 * Units of length, with their factor from metres.
 */
public enum UnitOfLength
{
	METRE("m", 1.0),
	FOOT("ft", 1.0 / 0.3048);

	private final String m_symbol;
	private final double m_perMetre;

	UnitOfLength(String symbol, double perMetre)
	{
		m_symbol = symbol;
		m_perMetre = perMetre;
	}

	public String symbol()
	{
		return m_symbol;
	}

	public double fromMetres(double metres)
	{
		return metres * m_perMetre;
	}
}
