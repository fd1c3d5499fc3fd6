/*
 * Checks that the cylinder detection task can run its background step while no program state is
 * current, expecting null for an empty seed list, and restores the previous state afterwards so
 * other tests keep it.
 */
package tasks;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.appstate.RvAppState;
import app.project.RvProject;

class RvTaskAutodetectCylindersTest
{
	@Test
	void runsWithoutAProgramState(@TempDir Path dir)
	{
		RvAppState state = RvAppState.getCurrent();
		RvAppState.setCurrent(null);
		try
		{
			RvProject project = new RvProject("site", "1", dir);
			assertNull(new RvTaskAutodetectCylinders(project, List.of(), null, false, 0, true, true, false, false, null).doInBackground());
		}
		finally
		{
			RvAppState.setCurrent(state);
		}
	}
}
