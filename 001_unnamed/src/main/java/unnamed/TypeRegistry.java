package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The shape classes that the records of a model file name by their type number. */
final class TypeRegistry
{
	private static final Map<Integer, Class<? extends Shape>> TYPES = new ConcurrentHashMap<>();

	private TypeRegistry()
	{
	}

	static void register(int type, Class<? extends Shape> shapeClass)
	{
		TYPES.put(type, shapeClass);
	}

	/** @return the class registered for the type, null for none */
	static Class<? extends Shape> get(int type)
	{
		return TYPES.get(type);
	}
}
