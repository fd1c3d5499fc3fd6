package view.gen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.project.MySurveyProject;
import main.launch.MySurvey_ProjectLaunchFile;

class RvPointCloudWindowTest
{
	@Test
	void theProjectOfACloudKeepsItsLaunchFileFromOneOpeningToTheNext(@TempDir Path dir)
	{
		MySurveyProject first = RvPointCloudWindow.openProject("scan.xyz", dir);
		assertTrue(Files.exists(dir.resolve("MySurvey.myp")));
		assertFalse(first.getProjectID().isEmpty());

		MySurveyProject again = RvPointCloudWindow.openProject("scan.xyz", dir);
		assertEquals(first.getProjectID(), again.getProjectID());
		assertEquals("scan.xyz", again.getName());
		MySurvey_ProjectLaunchFile launch = new MySurvey_ProjectLaunchFile(dir.toFile(), true, false);
		assertEquals(first.getProjectID(), launch.get_XML_PROJECT_ID());
		assertEquals("DATA", launch.get_XML_PROJECT_DATAFOLDER());
	}
}
