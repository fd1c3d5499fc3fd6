package unnamed;

/** An item that resolves an attribute path itself, one path element a step. */
interface ArrayResolver {
	Object resolve(String logTag, String[] path);
}
