package unnamed;

import java.util.function.Consumer;

/** Loads a project's point data; {@link Project} starts it in the background. */
public abstract class Loader {

	private volatile boolean complete;

	/** Loads the data, telling the consumer (if any) the fraction done. */
	public void load(Consumer<Float> progress) {
		complete = false;
		loadData(progress);
		complete = true;
		if (progress != null)
			progress.accept(1f);
	}

	protected abstract void loadData(Consumer<Float> progress);

	public abstract SampleIndex getIndex();

	public boolean isComplete() {
		return complete;
	}

	public void reload() {
		load(null);
	}

	/** Gate checked by the dialogs that register as a loader's active dialog. */
	static String flag() {
		return "";
	}
}
