package unnamed;

/** A node of the project that a task deletes: it removes itself with what it holds, telling the task its progress. */
public interface Item2 {

	/** @return whether the node is deleted */
	boolean process(BackgroundTask task);
}
