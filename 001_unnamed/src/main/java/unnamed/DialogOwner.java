package unnamed;

import imaging.FilterType;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.function.Consumer;

import zones.ExclusionZone;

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

	/**
	 * Writes the points of the index that every zone keeps to the output file, a line "x y z" a point in the world
	 * coordinates of the frame (null: the index's own), after what the file holds with {@code append}, at most
	 * {@code limit} points (0: all); stops when the task is cancelled.
	 *
	 * @return the number of points written under "count", or null when the index or the file can't be read or written
	 */
	public PropertyMap load(List<ExclusionZone> zones, boolean append, int limit, Path output, BackgroundTask task,
			ConfigKey frame, FilterType quality, LoadOptions options) {
		if (index == null)
			load(null);
		if (index == null)
			return null;
		int count = 0;
		try (BufferedWriter out = Files.newBufferedWriter(output, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
				append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING)) {
			int[] written = {0};
			IOException[] failure = {null};
			index.getRoot().visit(node -> {
				for (Entry entry : (Collection2) node) {
					if ((limit > 0 && written[0] >= limit) || (task != null && task.isCancelled()) || failure[0] != null)
						return false;
					geometry.Point32 local = entry.getLocation();
					if (zones != null && !zones.stream().allMatch(zone -> zone.keeps(local)))
						continue;
					geometry.Point32 p = frame != null ? frame.toWorld(local.x, local.y, local.z, true) : local;
					try {
						out.write(p.x + " " + p.y + " " + p.z);
						out.newLine();
					} catch (IOException e) {
						failure[0] = e;
					}
					written[0]++;
				}
				return failure[0] == null;
			});
			if (failure[0] != null)
				throw failure[0];
			count = written[0];
		} catch (IOException | RuntimeException e) {
			AppLog.logger.error(output + ": " + AppLog.stackTrace(e));
			return null;
		}
		PropertyMap result = new PropertyMap();
		result.put("count", count);
		return result;
	}

	public IndexLoader<SampleIndex> getIndexLoader() {
		return indexLoader;
	}
}
