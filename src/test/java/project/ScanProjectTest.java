/*
 * Tests ScanProject, created on an App read from site.properties in the temp folder. importInto
 * makes an identity-placed PANO project named scan1 whose scene is north. The tests save it and
 * check the written project.properties and PNG, the name rules and the refusal to overwrite, and
 * that a multi-line description is read back whole through java.util.Properties.
 */
package project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.Transform;
import imaging.ProcessType;
import unnamed.App;
import unnamed.EmptyProject;
import unnamed.ErrorReporter;
import unnamed.FileType;
import unnamed.LoadStatus;
import unnamed.ScanImage;

/** The scan import (001 ScanImportDialog): a panorama placed in the open project and saved into its folder. */
class ScanProjectTest {

	private static ScanProject importInto(Path dir) throws Exception {
		// App.read needs this file to exist; it is the only content of the open project.
		Files.writeString(dir.resolve("site.properties"), "title=site\n");
		App app = App.read(dir.resolve("site.properties"), EmptyProject.class, null);
		// Registers north as an item; it comes back below as the scene path and the scene's label.
		app.getBatch().findItem(dir.resolve("north"));
		Transform placement = new Transform();
		placement.setIdentity();
		return ScanProject.create(app, placement, FileType.PANO, ProcessType._2K, "scan1", false, false);
	}

	@Test
	void aPanoramaIsSavedAsAProjectInTheFolderOfTheOpenProject(@TempDir Path dir) throws Exception {
		ScanProject scan = importInto(dir);
		assertEquals(List.of(Path.of("north")), scan.getScenePaths());
		BufferedImage pano = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
		// 64 x 32 is accepted here and 64 x 64 is refused in the next test.
		assertTrue(ScanProject.isValidImage(pano));
		ScanImage image = ScanImage.create(LoadStatus.UNKNOWN);
		image.setImage(pano);
		Path out = Files.createDirectory(dir.resolve("out"));
		List<CompletableFuture<Void>> saved = new ArrayList<>();
		// as the dialog does: the folder and description are set in the same event, after save is called
		EventQueue.invokeAndWait(() -> {
			saved.add(scan.save(image, null, scan.getScenes().get(0), true, ErrorReporter.instance));
			scan.setDescription("from the north station").setOutputDirectory(out.toString());
		});
		// Waits for the save started on the event thread before checking status and files.
		saved.get(0).get();
		assertEquals(LoadStatus.SUCCESS, scan.getStatus());
		assertTrue(Files.readAllLines(out.resolve("scan1/project.properties")).contains("description=from the north station"));
		assertTrue(Files.isRegularFile(out.resolve("scan1/scan1.png")));
		assertEquals("north", scan.getScene().getLabel());
	}

	@Test
	void aProjectNameMustBeAPlainFileNameNotTakenUnlessOverwritten(@TempDir Path dir) throws Exception {
		ScanProject scan = importInto(dir);
		assertFalse(ScanProject.isValidImage(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)));
		// "a/b" is refused for its separator and " " for being blank; "scan1" passes until a save
		// creates it.
		assertFalse(scan.checkName(false, "a/b"));
		assertFalse(scan.checkName(false, " "));
		assertTrue(scan.checkName(false, "scan1"));
		ScanImage image = ScanImage.create(LoadStatus.UNKNOWN);
		scan.save(image, null, null, true, ErrorReporter.instance).get();
		// Once saved, the name scan1 is refused unless overwrite is true.
		assertFalse(scan.checkName(false, "scan1"));
		assertTrue(scan.checkName(true, "scan1"));
		scan.save(image, null, null, true, ErrorReporter.instance).get();
		// Saving again under the taken name ends in EXCEPTION status.
		assertEquals(LoadStatus.EXCEPTION, scan.getStatus());
	}

	@Test
	void aDescriptionOfSeveralLinesIsReadBackWhole(@TempDir Path dir) throws Exception {
		ScanProject scan = importInto(dir);
		scan.setDescription("north station\nsecond floor");
		// upload with dir writes scan1/project.properties there; Properties.load turns the escaped
		// newline back into one two-line value.
		assertTrue(scan.upload(null, dir, ErrorReporter.instance, false));
		Properties saved = new Properties();
		try (Reader in = Files.newBufferedReader(dir.resolve("scan1/project.properties"))) {
			saved.load(in);
		}
		assertEquals("north station\nsecond floor", saved.getProperty("description"));
	}
}
