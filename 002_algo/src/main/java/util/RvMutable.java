/*
 * Holds one int, long or boolean in a nested box whose value can be changed, so a lambda or callee
 * can update a value that its caller reads afterwards.
 */
package util;

/**
 * Mutable holders of a primitive value, to be changed from lambdas and callees.
 */
public class RvMutable
{
	public static class Int
	{
		private int m_value;

		/**
		 * Starts at 0, the int field's default.
		 */
		public Int()
		{
		}

		public Int(int value)
		{
			m_value = value;
		}

		public int get()
		{
			return m_value;
		}

		/**
		 * Adds with int wraparound: Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
		 */
		public void add(int value)
		{
			m_value += value;
		}

		public void increment()
		{
			m_value++;
		}
	}

	/**
	 * Inside RvMutable this name hides java.lang.Long, and Boolean below hides java.lang.Boolean,
	 * so code here must qualify the standard classes.
	 */
	public static class Long
	{
		private long m_value;

		public Long(long value)
		{
			m_value = value;
		}

		public long get()
		{
			return m_value;
		}

		public void set(long value)
		{
			m_value = value;
		}
	}

	public static class Boolean
	{
		private boolean m_value;

		public Boolean(boolean value)
		{
			m_value = value;
		}

		public boolean get()
		{
			return m_value;
		}

		public void set(boolean value)
		{
			m_value = value;
		}
	}
}
