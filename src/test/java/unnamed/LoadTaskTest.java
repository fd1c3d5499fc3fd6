package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.Point32;
import geometry.Transform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadTaskTest {

	@AfterEach
	void clearProject() {
		Workspace.getInstance().setCurrentProject(null);
	}

	@Test
	void writesThePointsOfTheCurrentProjectInsideTheBoundsInWorldCoordinates(@TempDir Path folder) throws Exception {
		Files.writeString(folder.resolve(SampleIndex.INDEX_FILE), "key.r=3\n");
		Files.writeString(folder.resolve("r.samples"), "0 0 0 0\n1 0 0 0\n9 0 0 0\n");
		Project project = new Project(null, null, folder);
		for (int i = 0; i < 200 && !project.isLoaded(); i++)
			Thread.sleep(10);
		Workspace.getInstance().setCurrentProject(project);
		ProjectState state = new ProjectState(null);
		state.bounds = new Route(null, null);
		state.bounds.setPosition(new Point32(0, 0, 0), null, false);
		state.bounds.setRadius(2, false);
		Transform shift = new Transform();
		shift.setIdentity();
		shift.m03 = 10;
		Path output = folder.resolve("points.xyz");

		new LoadTask(state, null, new ConfigKey(shift), output, new LoadOptions(), new Recordator()).run();

		List<String> lines = Files.readAllLines(output);
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).startsWith("10.0 0.0 0.0"), lines.get(0));
		assertTrue(lines.get(1).startsWith("11.0 0.0 0.0"), lines.get(1));
	}
}
