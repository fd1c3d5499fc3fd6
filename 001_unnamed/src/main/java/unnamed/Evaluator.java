package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a value of an object by its path: the dot-separated names of the getters (or no-argument methods)
 * to follow, e.g. {@code "source.name"} calls {@code getSource().getName()}.
 */
public class Evaluator {

	private String path;
	private Object value;

	private Evaluator() {
	}

	/** An evaluator of the path on a model, for queries that list what they find: see {@link #getResults}. */
	public Evaluator(String path, Object model) {
		this.path = path;
		this.value = model;
	}

	/** Evaluates the path on the model; @return the value found, or null */
	public Object evaluate(Object model, Filter2 filter) {
		value = evaluate(path, model);
		return value;
	}

	/** @return the elements of the value found (the value itself when it is no collection) that the filter accepts */
	public List<ResultItem> getResults(Filter2 filter) {
		List<ResultItem> results = new ArrayList<>();
		Iterable<?> found = value instanceof Iterable<?> values ? values : value != null ? List.of(value) : List.of();
		for (Object v : found)
			if (filter == null || filter.accept(v))
				results.add(new ResultItem(path, v));
		return results;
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
				Method method = publicMethod(target.getClass(), candidate);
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

	static Method publicMethod(Class<?> type, String name) throws NoSuchMethodException {
		Method method = type.getMethod(name);
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			List<Class<?>> types = new ArrayList<>(List.of(c.getInterfaces()));
			types.add(0, c);
			for (Class<?> t : types) {
				try {
					Method m = t.getMethod(name);
					if (Modifier.isPublic(m.getDeclaringClass().getModifiers()))
						return m;
				} catch (NoSuchMethodException e) {
					// not in this type
				}
			}
		}
		return method;
	}
}
