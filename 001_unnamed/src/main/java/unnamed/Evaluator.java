package unnamed;

import java.lang.reflect.Method;

/**
 * Reads a value of an object by its path: the dot-separated names of the getters (or no-argument methods)
 * to follow, e.g. {@code "source.name"} calls {@code getSource().getName()}.
 */
public class Evaluator {

	private Evaluator() {
	}

	/** The value at the path, or {@code null} where a step has no such member or gives {@code null}. */
	public static Object evaluate(String path, Object target) {
		Object value = target;
		for (String name : path.split("\\.")) {
			if (value == null)
				return null;
			value = step(value, name.trim());
		}
		return value;
	}

	private static Object step(Object target, String name) {
		if (name.isEmpty())
			return target;
		String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String candidate : new String[] { "get" + cap, "is" + cap, name }) {
			try {
				Method method = target.getClass().getMethod(candidate);
				return method.invoke(target);
			} catch (NoSuchMethodException e) {
				// try the next form
			} catch (ReflectiveOperationException e) {
				AppLog.logger.debug(AppLog.describe(e));
				return null;
			}
		}
		return null;
	}
}
