package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** A node of the tree in which the views show the project's groups: its group and its child nodes. */
public class Appearance2 {

	private final List<Appearance2> children = new ArrayList<>();
	private Group group;

	/** Makes a node under the given one (null: a root). */
	public Appearance2(Appearance2 parent) {
		if (parent != null)
			parent.children.add(this);
	}

	/** @return who tells the views of the changes below this node: the running program */
	public Application getNotifier() {
		return Application.getInstance();
	}

	public Group getGroup() {
		return group;
	}

	/** Shows the given group at this node. */
	public void setGroup(Group group) {
		this.group = group;
		group.setAppearance(this);
	}

	public List<Appearance2> getChildren() {
		return children;
	}

	/** Hands the group of this node and those of all nodes below it, depth first, to the action. */
	public void forEachGroup(Consumer<Group> action) {
		if (group != null)
			action.accept(group);
		for (Appearance2 child : children)
			child.forEachGroup(action);
	}
}
