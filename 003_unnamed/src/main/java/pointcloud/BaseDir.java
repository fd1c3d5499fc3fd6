package pointcloud;

import java.nio.file.Path;

import unnamed.AppPaths2;

/** The folders that the program's resource files are found under. */
public enum BaseDir {
	/** The folder the program is installed in. */
	APP_PACKAGE;

	/** @return the path under this folder */
	public Path resolve(Path path) {
		return AppPaths2.getInstance().getInstallDir().resolve(path);
	}
}
