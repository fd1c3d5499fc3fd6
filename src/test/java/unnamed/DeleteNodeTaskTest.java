package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Deleting a node in the background: the progress dialog follows it, and a failing node ends the task with -1. */
class DeleteNodeTaskTest {

	@Test
	void deletedNodeEndsAtNinetyNinePercent() {
		ProgressDialog dialog = new ProgressDialog(null);
		DeleteNodeTask task = new DeleteNodeTask(new AppContext3(), dialog, running -> {
			running.publishProgress(40f, "half");
			return true;
		});
		assertEquals(1, task.doInBackground());
		assertEquals(99, dialog.bar.getValue());
	}

	@Test
	void failingNodeEndsTheTaskWithMinusOne() {
		ProgressDialog dialog = new ProgressDialog(null);
		DeleteNodeTask task = new DeleteNodeTask(new AppContext3(), dialog, running -> {
			throw new IllegalStateException("locked");
		});
		assertEquals(-1, task.doInBackground());
		assertEquals(0, dialog.bar.getValue());
	}
}
