package unnamed;

import java.util.ArrayList;
import java.util.function.Consumer;

/** Groups of a project, handed on one by one, with or without the groups below them. */
public class EntryList extends ArrayList<Group> {

	private static final long serialVersionUID = 1L;

	/** Hands each group to the action, and also each group below it when {@code nested}. */
	public void forEach(Consumer<Group> action, boolean nested) {
		for (Group group : this) {
			if (nested)
				group.forEachGroup(action);
			else
				action.accept(group);
		}
	}
}
