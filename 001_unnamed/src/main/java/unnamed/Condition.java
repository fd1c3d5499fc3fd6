/*
 * Tests one object against a stored value. matches reads the object's named value, first from a
 * public field and otherwise from a public "get" method, and then compares it with the stored
 * value. With the V_DECIMAL operator both sides are compared as doubles; otherwise they are
 * compared as text according to the mode. A missing object, field or value never matches.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * One search filter: compares a field of an object (or the object itself when no field is
 * named) with a value, as a number or as text.
 */
public class Condition
{
	private final String field;
	private final FilterMode mode;
	private final Object value;
	private final FilterOperator operator;

	public Condition(String field, FilterMode mode, Object value, FilterOperator operator)
	{
		this.field = field;
		this.mode = mode;
		this.value = value;
		this.operator = operator;
	}

	public static FilterMode parseMode(String text)
	{
		return FilterMode.valueOf(text.trim());
	}

	public static FilterOperator parseOperator(String text)
	{
		return FilterOperator.valueOf(text.trim());
	}

	public boolean matches(Object o)
	{
		Object actual = field == null ? o : read(o, field);
		if (actual == null || value == null)
			return false;
		if (operator == FilterOperator.V_DECIMAL)
		{
			// Text that is not a number throws NumberFormatException here.
			double a = Double.parseDouble(actual.toString()), b = Double.parseDouble(value.toString());
			// Only these two modes can match decimals; any other mode gives false.
			return mode == FilterMode.O_LESS_OR_EQUAL ? a <= b : mode == FilterMode.O_HIGHER_OR_EQUAL && a >= b;
		}
		String a = actual.toString(), b = value.toString();
		switch (mode)
		{
			case O_CONTAINS_CASE_SENSITIVE: return a.contains(b);
			case O_STARTS_WITH: return a.startsWith(b);
			case O_LESS_OR_EQUAL: return a.compareTo(b) <= 0;
			// Any other mode compares by string order, so "b" against "a" matches.
			default: return a.compareTo(b) >= 0;
		}
	}

	private static Object read(Object o, String name)
	{
		if (o == null)
			return null;
		try
		{
			Field f = o.getClass().getField(name);
			return f.get(o);
		}
		catch (ReflectiveOperationException e)
		{
			// A field named "width" is looked up as "getWidth".
			String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			try
			{
				Method m = Evaluator.publicMethod(o.getClass(), getter);
				return m.invoke(o);
			}
			catch (ReflectiveOperationException e2)
			{
				// A failed lookup reads as null, so matches returns false.
				return null;
			}
		}
	}
}
