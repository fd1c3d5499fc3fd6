package unnamed;

import java.io.File;
import java.util.function.Predicate;

import javax.swing.JOptionPane;

/**
 * The load of a scene file into the project's groups ({@link TaskRunner}); its properties ({@link TaskProperty},
 * {@link TaskLinkedProperty}) name it as their owner.
 */
public abstract class BaseTask {

	/** The file a task loads. */
	public record Target(File file) {
	}

	private TaskContext context;
	/** The palette the loaded nodes are coloured from. */
	protected ColorPalette state;
	/** What the load read: its tree and the kinds of its nodes. */
	protected Object stateA, stateB;
	protected Target target;
	/** Whether the root of the loaded tree is shown expanded. */
	public boolean expandOnLoad;

	protected BaseTask(TaskContext context) {
		attach(context);
	}

	/** @return the top group loaded, or null when the file holds no scene */
	public abstract Group execute();

	public void setState(ColorPalette state) {
		this.state = state;
	}

	/** Makes the task the load of the context's file. */
	public void attach(TaskContext context) {
		this.context = context;
		target = new Target(context.getFile());
	}

	public TaskContext getContext() {
		return context;
	}

	public File getSource() {
		return target.file();
	}

	public Object getFirst() {
		return stateA;
	}

	public Object getSecond() {
		return stateB;
	}

	/** The palette went to the load: the task keeps none. */
	protected void reset() {
		state = null;
	}

	/** Writes the message to the load's log under its level ({@link LogLevel} key; none: information). */
	protected void logMessage(String level, String message) {
		int code = LogLevel.ERROR.getKey().equals(level) ? Severity.ERROR.getCode()
				: LogLevel.WARN.getKey().equals(level) ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
		context.getLog().add(code, message);
		AppLog.log.info(message);
	}

	/**
	 * Builds the group of the node and of the nodes below it, down to the depth, that the filter keeps (none: all):
	 * named by the nodes, with their properties; under the root group, else the group of the view.
	 *
	 * @return the group of the node
	 */
	protected Group buildGroup(Group root, TreeNode node, Appearance2 view, int depth, boolean editable, boolean visible,
			LoaderMode mode, java.util.Set<String> kinds, boolean locked, Predicate<TreeNode> filter) {
		Group group = new Group();
		group.setName(node.getName());
		group.getProperties().putAll(node.getMeta());
		group.setLocked(locked || !editable);
		group.setVisibleInAll(visible, false);
		Group parent = root != null ? root : view != null ? view.getGroup() : null;
		if (parent != null)
			parent.add(group);
		if (depth > 0)
			for (TreeNode child : TaskRunner.childrenOf(node))
				if (filter == null || filter.test(child))
					buildGroup(group, child, view, depth - 1, editable, visible, mode, kinds, locked, filter);
		return group;
	}
}
