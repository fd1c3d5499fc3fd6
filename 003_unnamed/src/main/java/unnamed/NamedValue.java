package unnamed;

/**
 * A name given to a task or a hook, as shown in logs and thread names.
 */
public class NamedValue extends Messages {

	private final String name;

	public NamedValue(String name) {
		super(name);
		this.name = name;
	}

	@Override
	public String toString() {
		return String.valueOf(name);
	}
}
