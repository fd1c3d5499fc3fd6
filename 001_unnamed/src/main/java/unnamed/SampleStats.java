package unnamed;

import java.util.List;

/** How many of the points of the sources a projection stage takes: all those its filter sees, up to a budget. */
public class SampleStats {

	private final int perSource;
	private final List<PipelineNode> nodes;
	private long total;
	private long budget;

	/** @param perSource the samples each source gets at least, whatever the budget */
	public SampleStats(int perSource, List<PipelineNode> nodes) {
		this.perSource = perSource;
		this.nodes = nodes;
	}

	/** Counts the points of the batches the filter lets through. */
	public void apply(Statistics filter) {
		total = 0;
		for (PipelineNode node : nodes)
			if (filter.test(node.getEntries()))
				total += node.getEntries().countEntries();
	}

	/** @return the points the filter lets through */
	public long getTotal() {
		return total;
	}

	public void setBudget(long budget) {
		this.budget = budget;
	}

	public long getSampleCount() {
		return Math.min(total, Math.max(budget, (long) perSource * nodes.size()));
	}

	/** @return the share of the points taken */
	public float getRatio() {
		return total == 0 ? 0f : (float) getSampleCount() / total;
	}
}
