package unnamed;

import java.util.Map;
import java.util.TreeMap;

/** Counts the tiles and points of each level of the loaded sample tree and appends a line a level to the output. */
class SummaryTask implements Runnable {
	private final ExportFrame2 frame;
	private final Map<Object, Object> summary;
	private final String suffix;

	@SuppressWarnings({"unchecked", "rawtypes"})
	SummaryTask(ExportFrame2 frame, Map summary, String suffix) {
		this.frame = frame;
		this.summary = summary;
		this.suffix = suffix;
	}

	@Override
	public void run() {
		Map<Integer, long[]> levels = new TreeMap<>();
		frame.scanResult.getRoot().traverse(SortMode.LEVEL_BY_LEVEL, node -> {
			Collection2 tile = (Collection2) node;
			long[] counts = levels.computeIfAbsent(tile.getUnitNames(), level -> new long[2]);
			counts[0]++;
			counts[1] += tile.count();
			return true;
		});
		levels.forEach((level, counts) -> {
			summary.put(level, counts[1]);
			frame.outputArea.append(level + " " + counts[0] + " " + counts[1] + suffix);
		});
	}
}
