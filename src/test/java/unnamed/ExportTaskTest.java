/*
 * Runs one export task on a one-line scan file and checks three things: the file is copied under a
 * prefixed name into a new folder, the row's code and stage become 1, and the stage is already set
 * when the done callback fires.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportTaskTest {

	@Test
	void copiesTheRowAndMarksItsStageWhenDoneBeforeTheWindowsStep(@TempDir Path folder) throws Exception {
		Path scan = Files.writeString(folder.resolve("scan.ptx"), "1\n");
		Progress row = new Progress(null, scan.toFile(), FileType.PTX, "scan", 3, 0, "");
		Path target = folder.resolve("out");
		// With the prefix "p_", the copy of scan.ptx must appear as p_scan.ptx in the out folder.
		ExportTask task = new ExportTask(new Options(), row, row.getListener(), false, target, "p_");
		int[] stageSeen = { -1 };
		// The callback stores row.stage at the moment it runs, so the later check proves the stage
		// was set before the callback fired, not after it.
		task.setOnDone(() -> stageSeen[0] = row.stage);
		assertFalse(task.isFinished());

		task.run();
		// Waits up to 200 × 10 ms and stops as soon as the callback has stored a stage.
		for (int i = 0; i < 200 && stageSeen[0] < 0; i++)
			Thread.sleep(10);

		assertTrue(Files.exists(target.resolve("p_scan.ptx")));
		assertEquals(1, row.getCode());
		assertEquals(1, row.stage);
		assertEquals(1, stageSeen[0]);
		assertTrue(task.isFinished());
	}
}
