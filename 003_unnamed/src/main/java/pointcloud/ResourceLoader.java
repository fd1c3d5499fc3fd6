package pointcloud;

/** Loads the program's resource files. */
public final class ResourceLoader {

	private ResourceLoader() {
	}

	/** Loads resource files from the local file system. */
	public static final class NativeLoader {

		private NativeLoader() {
		}

		public static ResourceContent load(FileRef file) {
			return new ResourceContent(file.toPath());
		}
	}
}
