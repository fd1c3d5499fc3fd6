/*
 * Tests the launch files of MySurvey_ProjectLaunchFile. One test writes a .myp file for a project
 * with no licence data, then reads back the project id and its linked fields. The other writes a
 * site XML file by hand. It checks that the file is found in its folder and parsed into site
 * projects and a multi-campaign, and that a project's getter resolves its path against the root
 * path.
 */
package main.launch;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.project.MySurveyProject;
import util.orga.LicenceVersion;

class MySurvey_ProjectLaunchFileTest
{
	@Test
	void withoutALicenceTheSecuredDataIsNeitherWrittenNorRead(@TempDir Path dir)
	{
		File file = dir.resolve("MySurvey.myp").toFile();
		MySurvey_ProjectLaunchFile launch = new MySurvey_ProjectLaunchFile(dir.toFile(), false, false);
		// No encrypted data is built for these arguments, yet writing the launch file below still
		// succeeds.
		assertNull(launch.build_PROJECT_CRYPTEDDATA(LicenceVersion.DISCOVERPLUS, "P1", "site.example", "PRO"));
		assertTrue(launch.writeMySurveyProjectLaunchFile(new MySurveyProject("p", "P1", dir), file, MySurvey_ProjectLaunchFile.OutputFormat.MYP));

		MySurvey_ProjectLaunchFile read = new MySurvey_ProjectLaunchFile(file, true, false);
		assertEquals("P1", read.get_XML_PROJECT_ID());
		// With no linked project the id reads back as an empty string, and the licence index as
		// the text of DISCOVERPLUS's index.
		assertEquals("", read.get_XML_PROJECT_LINKED_PROJECTID());
		assertEquals(String.valueOf(LicenceVersion.DISCOVERPLUS.getIndex()), read.get_XML_PROJECT_LINKED_LICENSEINDEX());
	}

	@Test
	void aSiteFileListsItsProjectsAndItsCampaigns(@TempDir Path dir) throws Exception
	{
		Path site = Files.createDirectories(dir.resolve("site"));
		// The site holds A (active, path a), the multi-campaign M with B1 and B2 (B2 marked
		// unloaded), and C with no path; rootpath is "..".
		Files.writeString(site.resolve("MySurveySite.xml"), """
				<MySurveySite MYPversion="1.0">
				  <rootpath>..</rootpath>
				  <project name="A" active="true"><path>a</path><color>#FF0000</color></project>
				  <multicampaign name="M">
				    <project name="B1"><path>b1</path></project>
				    <project name="B2" unloaded="true"><path>b2</path></project>
				  </multicampaign>
				  <project name="C"/>
				</MySurveySite>
				""");
		// The site file is found in its own folder but not in the parent folder.
		assertEquals(site.resolve("MySurveySite.xml").toFile(), MySurvey_ProjectLaunchFile.getLaunchFileFromPath(site.toFile(), true));
		assertNull(MySurvey_ProjectLaunchFile.getLaunchFileFromPath(dir.toFile(), true));

		MySurvey_ProjectLaunchFile launch = new MySurvey_ProjectLaunchFile(site.toFile(), true, true);
		// A, B1 and B2 remain in file order. So the campaign's indices 1 and 2 are B1 and B2, and
		// index 2 is the unloaded B2.
		assertEquals(3, launch.getSiteProjects().size(), "C has no path");
		assertEquals(List.of(1, 2), launch.getMultiCampaigns().get(0).getProjectIndices());
		assertTrue(launch.getSiteProjects().get(0).bActive());
		assertFalse(launch.getSiteProjects().get(2).bLoaded());
		// Folder a is created beside site, in its parent, because rootpath ".." resolves project
		// paths from there.
		Files.createDirectories(dir.resolve("a"));
		MySurveyProject a = launch.getSiteProjects().get(0).projectGetter().get();
		assertEquals(dir.resolve("a").toAbsolutePath().normalize(), a.getFolder().toAbsolutePath().normalize());
	}
}
