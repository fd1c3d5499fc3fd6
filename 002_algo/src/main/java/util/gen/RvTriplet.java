/*
 * Holds three values of independent types, set once by the constructor and read through getters.
 */
package util.gen;

/**
 * Three values.
 */
public class RvTriplet<A, B, C>
{
	private A m_first;
	private B m_second;
	private C m_third;

	public RvTriplet(A first, B second, C third)
	{
		m_first = first;
		m_second = second;
		m_third = third;
	}

	public A getFirst()
	{
		return m_first;
	}

	public B getSecond()
	{
		return m_second;
	}

	public C getThird()
	{
		return m_third;
	}
}
