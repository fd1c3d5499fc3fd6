package unnamed;

import java.io.IOException;

/** Reads the scene tree of a load's file (a snapshot of an earlier load) as {@link SyncSession} reads a model file. */
public class ContextLoader {

	private final TaskContext context;

	public ContextLoader(TaskContext context) {
		this.context = context;
	}

	/** @return the tree read; without one when the file can't be read */
	public LoadResult load() {
		try {
			return new LoadResult(SyncSession.readTree(context.getFile()));
		} catch (IOException e) {
			AppLog.log.warn(AppLog.stackTraceOf(e));
			return new LoadResult(null);
		}
	}
}
