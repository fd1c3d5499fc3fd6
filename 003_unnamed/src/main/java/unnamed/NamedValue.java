package unnamed;

/**
 * A name given to a task or a hook, as shown in logs and thread names.
 */
public class NamedValue {

	private final String name;

	public NamedValue(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return String.valueOf(name);
	}
}
