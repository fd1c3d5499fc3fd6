/*
 * Tests the build held by the AppSettings singleton. compile copies the current project's folder
 * into the output path set on AppContext, leaving out its properties description. It skips a
 * project that is already built until unloadProjects releases it. A second test checks
 * ProjectData's modified flag and that invalidate sends a PUBLISHED project back to DESIGN. Both
 * tests share the singleton, so reset clears it after each one.
 */
package core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.AppContext;
import unnamed.LoadStatus;

/** The build that the publish dialog runs before it publishes a project. */
class AppSettingsTest {

	@TempDir
	Path dir;

	@AfterEach
	void reset() {
		// Clearing the singleton's project and build after each test stops one test's built state
		// from making a later compile skip its copy.
		AppSettings.getInstance().setCurrentProject(null);
		AppSettings.getInstance().invalidateBuild();
	}

	@Test
	void compileCopiesTheFilesOfTheCurrentProjectIntoTheOutputFolder() throws Exception {
		Path project = Files.createDirectories(dir.resolve("site"));
		Files.writeString(project.resolve("scan.jpg"), "image");
		ProjectData data = new ProjectData(project.resolve("site.properties"));
		data.setName("Site");
		data.save();
		Path output = dir.resolve("output");
		// The output folder is set on the shared context, and compile writes there.
		AppContext.current().setOutputPath(output.toString());
		AppSettings settings = AppSettings.getInstance();
		settings.setCurrentProject(data);

		// get blocks until the returned future completes, so the file checks below see the
		// finished build.
		assertEquals(LoadStatus.SUCCESS, settings.compile(null).get());
		assertEquals("image", Files.readString(output.resolve("scan.jpg")));
		assertFalse(Files.exists(output.resolve("site.properties")), "the description stays out of the build");
		assertFalse(settings.isCompiling());

		// The copied file is deleted so the next compile shows whether it copies again; the file
		// stays absent, so the built project was skipped.
		Files.delete(output.resolve("scan.jpg"));
		settings.compile(null).get();
		assertFalse(Files.exists(output.resolve("scan.jpg")), "a built project is not built again");
		settings.unloadProjects(java.util.List.of(data), false);
		settings.compile(null).get();
		assertTrue(Files.exists(output.resolve("scan.jpg")), "until it is unloaded");
	}

	@Test
	void aDescriptionChangeMarksTheProjectModifiedUntilItIsBuilt() {
		ProjectData data = new ProjectData(dir.resolve("p.properties"));
		// A new description becomes modified when a value is set; markBuilt clears the flag, and
		// setting the same value again leaves it clear.
		data.setDemoType(DemoType.DEMO_PATCH);
		assertTrue(data.isModified());
		data.markBuilt();
		data.setDemoType(DemoType.DEMO_PATCH);
		assertFalse(data.isModified(), "the same value changes nothing");
		data.setState(ProjectState.PUBLISHED);
		// invalidate turns the PUBLISHED state set just above back into DESIGN.
		data.invalidate();
		assertEquals(ProjectState.DESIGN, data.getState());
	}
}
