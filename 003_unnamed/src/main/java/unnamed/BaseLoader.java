package unnamed;

import geometry.Matrix4;

import java.awt.Color;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A loader of a file into the project's groups: what the load is given ({@link #settings}), what it reports to, and
 * what it found (the file's format, its attributes, the manifest it writes).
 */
public abstract class BaseLoader {

	/** What a load is given: where the groups go and how the entries are read. */
	public static class Settings {
		public DocumentRef scene;
		public Group parent;
		public boolean pskCryptoSupport;
		public Color color;
		public SkinDetector skinDetector;
		public Path sourcePath;
		public int entryLimit = Integer.MAX_VALUE;
		public boolean errorHandling;
		public File logDir;
		public Map<String, List<ZipResource>> resources;
	}

	public final Settings settings = new Settings();
	protected final AtomicInteger progress = new AtomicInteger();
	protected final PropertyMap attributes = new PropertyMap();
	protected String formatVersion;
	protected String formatMetadata;
	protected MetadataWriter manifest;
	protected Matrix4 transform;
	protected Object context;
	private final Task reporter;

	protected BaseLoader() {
		this(new Task());
	}

	protected BaseLoader(Task reporter) {
		this.reporter = reporter;
	}

	public Task getReporter() {
		return reporter;
	}

	public abstract TreeNode getRootNode();

	public abstract Group load(Input stream) throws Exception;

	public abstract void accept(InputStreamReader reader) throws Exception;

	/** Counts the entry that is read next. */
	protected void prepareEntry(Input stream, ProgressCallback callback, Object context, Task reporter) {
		progress.incrementAndGet();
		callback.step();
	}
}
