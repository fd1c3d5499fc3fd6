/*
 * Holds two tasks fixed at construction, which callers run independently through runFirst and
 * runSecond, in any order.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.Objects;

public class RunnablePair {
	@NotNull
	protected Runnable firstTask;

	@NotNull
	protected Runnable secondTask;

	RunnablePair(@Nullable Runnable aStartTask,
							 @Nullable Runnable aStopTask) {
		// A null task throws NullPointerException here, so a bad pair fails at construction, not
		// later.
		this.firstTask = Objects.requireNonNull(aStartTask, "");
		this.secondTask = Objects.requireNonNull(aStopTask, "");
	}

	public void runFirst() {
		this.firstTask.run();
	}

	public void runSecond() {
		this.secondTask.run();
	}
}
