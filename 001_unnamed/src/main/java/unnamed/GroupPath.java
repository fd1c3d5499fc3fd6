package unnamed;

import java.util.List;

/** Where a group stands in the project: the names of the groups from the top one down to it. */
public class GroupPath {

	private final List<String> names;

	public GroupPath(List<String> names) {
		this.names = names;
	}

	/** The names below {@code base}, joined by '/' (all of them when this path is not under {@code base}). */
	public String relativeTo(GroupPath base) {
		boolean under = names.size() >= base.names.size() && names.subList(0, base.names.size()).equals(base.names);
		return String.join("/", under ? names.subList(base.names.size(), names.size()) : names);
	}

	@Override
	public String toString() {
		return String.join("/", names);
	}
}
