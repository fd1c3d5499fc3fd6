package unnamed;

/** The plan the project's items are placed in, and the entity that owns it. */
public class Calculator {

	private final Entity owner;

	public Calculator(Entity owner) {
		this.owner = owner;
	}

	public Entity getOwner() {
		return owner;
	}
}
