package pointcloud;

import java.nio.file.Path;

/** A resource file named by its path under one of the program's folders. */
public final class FileRef {

	private final BaseDir base;
	private final Path path;

	private FileRef(BaseDir base, Path path) {
		this.base = base;
		this.path = path;
	}

	public static FileRef of(BaseDir base, Path path) {
		return new FileRef(base, path);
	}

	/** @return where the file is */
	public Path toPath() {
		return base.resolve(path);
	}
}
