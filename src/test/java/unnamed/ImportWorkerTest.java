package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import geometry.Transform;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportWorkerTest {

	@TempDir
	Path dir;

	@Test
	void aModelFileBecomesAPlacedItemOfTheTaskGroup() throws Exception {
		Path obj = Files.writeString(dir.resolve("pump.obj"), "v 0 0 0\n");
		Group target = new Group();
		Appearance2 appearance = new Appearance2(null);
		appearance.setGroup(target);
		TaskContext task = new TaskContext(null, obj.toFile());
		task.setAppearance(appearance);
		Transform move = new Transform();
		move.setIdentity();
		move.m03 = 5;
		task.setTransform(move);

		assertTrue(ImportWorker.importFile(task));

		Group item = target.getChildren().get(0);
		assertEquals("pump.obj", item.getName());
		assertEquals(DocumentKind.ImportedFiles, item.getCategory());
		assertEquals(5, item.getMatrix().m03, 1e-6);
		assertEquals(1, task.getImportedCount());
		assertEquals(1, task.getLog().getEntries(JOptionPane.INFORMATION_MESSAGE).size());
	}

	@Test
	void aMissingOrUnknownFileIsSkippedAsAnError() throws Exception {
		Path unknown = Files.writeString(dir.resolve("notes.txt"), "");
		for (Path path : new Path[] { dir.resolve("gone.obj"), unknown }) {
			TaskContext task = new TaskContext(null, path.toFile());
			assertFalse(ImportWorker.importFile(task));
			assertEquals(1, task.getSkippedCount());
			assertEquals(1, task.getLog().getEntries(Severity.ERROR.getCode()).size());
		}
	}
}
