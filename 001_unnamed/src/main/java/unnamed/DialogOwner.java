package unnamed;

import java.nio.file.Path;
import java.util.function.Consumer;

/** Loader of a project's sample index file; also tracks the dialog that shows its tree. */
public class DialogOwner extends Loader {

	private final Path file;
	private final IndexLoader<SampleIndex> indexLoader;
	private SampleIndex index;
	/** The tree dialog now shown for this loader, if any. */
	TreeTableDialog activeDialog;

	public DialogOwner(App app, Path file, String name, String kind, boolean eager) {
		this.file = file;
		this.indexLoader = new IndexLoader<>(SampleIndex.class, file);
		if (eager)
			load(null);
	}

	@Override
	protected void loadData(Consumer<Float> progress) {
		try {
			index = indexLoader.load();
		} catch (Exception e) {
			AppLog.logger.error(file + ": " + AppLog.stackTrace(e));
		}
	}

	@Override
	public SampleIndex getIndex() {
		return index;
	}

	public IndexLoader<SampleIndex> getIndexLoader() {
		return indexLoader;
	}
}
