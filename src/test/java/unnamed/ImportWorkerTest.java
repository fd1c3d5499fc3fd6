/*
 * Checks file import through the worker. An OBJ file becomes a placed group of its objects in the
 * task's target group. A type with no reader becomes an empty placed group with an information
 * entry. A missing or unknown file is skipped and logged as an error.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import geometry.Transform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportWorkerTest {

	@TempDir
	Path dir;

	@Test
	void anObjFileBecomesAPlacedGroupOfItsObjectsInTheTaskGroup() throws Exception {
		// The OBJ text holds one vertex, object casing with one face, and group flange with
		// material steel.
		Path obj = Files.writeString(dir.resolve("pump.obj"), "v 0 0 0\no casing\nf 1 1 1\ng flange\nusemtl steel\n");
		Group target = new Group();
		TaskContext task = task(obj, target);
		task.setCreateGroups(true);

		assertTrue(ImportWorker.importFile(task));

		Group item = target.getChildren().get(0);
		assertEquals("pump.obj", item.getName());
		assertEquals(DocumentKind.ImportedFiles, item.getCategory());
		// The translation of 5 set in the task's transform becomes m03 of the new group's matrix.
		assertEquals(5, item.getMatrix().m03, 1e-6);
		assertEquals(List.of("casing", "flange"), item.getChildren().stream().map(Group::getName).toList());
		assertEquals(1, item.getChildren().get(0).getProperties().get("faces"));
		assertEquals("steel", item.getChildren().get(1).getProperties().get("material"));
		assertEquals(3, task.getImportedCount());
	}

	@Test
	void aFileOfATypeWithNoReaderBecomesAnEmptyPlacedGroupNamedAfterIt() throws Exception {
		Group target = new Group();
		TaskContext task = task(Files.writeString(dir.resolve("plant.rvm"), "RVM"), target);

		assertTrue(ImportWorker.importFile(task));

		Group item = target.getChildren().get(0);
		assertEquals("plant.rvm", item.getName());
		assertEquals(5, item.getMatrix().m03, 1e-6);
		// Exactly one information entry is logged for the file type that has no reader.
		assertEquals(1, task.getLog().getEntries(JOptionPane.INFORMATION_MESSAGE).size());
	}

	/**
	 * Wires an appearance whose group is the target and a transform that moves by 5 along m03, so
	 * each import lands in the target group at that offset.
	 */
	private static TaskContext task(Path file, Group target) {
		Appearance2 appearance = new Appearance2(null);
		appearance.setGroup(target);
		TaskContext task = new TaskContext(null, file.toFile());
		task.setAppearance(appearance);
		Transform move = new Transform();
		move.setIdentity();
		move.m03 = 5;
		task.setTransform(move);
		return task;
	}

	@Test
	void aMissingOrUnknownFileIsSkippedAsAnError() throws Exception {
		Path unknown = Files.writeString(dir.resolve("notes.txt"), "");
		// One path does not exist and the other is a .txt file, and each must be skipped once with
		// one error entry in its log.
		for (Path path : new Path[] { dir.resolve("gone.obj"), unknown }) {
			TaskContext task = new TaskContext(null, path.toFile());
			assertFalse(ImportWorker.importFile(task));
			assertEquals(1, task.getSkippedCount());
			assertEquals(1, task.getLog().getEntries(Severity.ERROR.getCode()).size());
		}
	}
}
