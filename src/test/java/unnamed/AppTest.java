package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppTest {

	@TempDir
	Path dir;

	/** The project tool bar's reload and output-folder buttons. */
	@Test
	void reloadReadsTheProjectFileAgain() throws Exception {
		Path file = dir.resolve("site.prj");
		Files.writeString(file, "title=Site\noutputFolder=out\n");
		ProjectData project = App.read(file, ProjectData.class, new Properties());
		Files.writeString(file, "title=Renamed\n");
		assertEquals(dir.resolve("out"), project.getFolder(true));
		project.reload();
		assertEquals("Renamed", project.getTitle());
		assertEquals(dir, project.getFolder(true), "without an output folder the results go to the project's");
	}
}
