package unnamed;

import geometry.Transform;

import java.util.function.Predicate;

/**
 * A source of points that a GPU projection stage runs over (the buffers of a {@link KernelLaunch}): its points, placed
 * in the project it comes from, projected for a target project.
 */
public class PipelineNode {

	private final GlobalConfig config;
	private final Transform transform;
	private final GlobalConfig target;
	private final EntryBatch entries;

	public PipelineNode(GlobalConfig config, Transform transform, GlobalConfig target, EntryBatch entries) {
		this.config = config;
		this.transform = transform;
		this.target = target;
		this.entries = entries;
	}

	public GlobalConfig getConfig() {
		return config;
	}

	/** @return the placement of the source in its project */
	public Transform getTransform() {
		return transform;
	}

	public GlobalConfig getTargetConfig() {
		return target;
	}

	public EntryBatch getEntries() {
		return entries;
	}

	/** @return the filter of the stage as it applies to this source: the same, the source has no bounds of its own */
	public Statistics adaptFilter(Statistics filter) {
		return filter;
	}

	/** @return the test of the points to take: the given one, the source leaves none out of its own */
	public Predicate<Entry> entryFilter(Predicate<Entry> filter) {
		return filter;
	}

	/** Hands each batch of points to the visitor until it returns false. @return SUCCESS, or ABORT when stopped */
	public LoadStatus forEachBatch(Predicate<ArrayHelper> visitor) {
		return visitor.test(entries) ? LoadStatus.SUCCESS : LoadStatus.ABORT;
	}
}
