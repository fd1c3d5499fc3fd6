package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

/** The folders of a working set; the preferences drop the old output folder and restore the base one. */
public class SaveResult {

	private final Set<File> folders = new LinkedHashSet<>();

	public RemoveResult removeFolder(File folder) {
		if (folder == null)
			return RemoveResult.FAIL;
		return folders.remove(folder.getAbsoluteFile()) ? RemoveResult.SUCCESS : RemoveResult.SKIP;
	}

	/** @return the first folder of the set, or null */
	public File getRoot() {
		return folders.isEmpty() ? null : folders.iterator().next();
	}

	/** @return the controller of the open project */
	public Project3 getController() {
		return AppContext4.getInstance().getController();
	}

	public void restore(Path base) {
		folders.add(base.toFile().getAbsoluteFile());
	}
}
