package unnamed;

/**
 * A progress made of stages run one after the other, within a stage of a parent progress: each stage gets a tracker
 * of its own, and telling a status ends the current stage.
 */
public class ColorMap extends ProgressTracker {

	private final ColorStop parent;
	private final ColorStop[] stages;

	public ColorMap(ColorStop parent, ColorStop[] stages) {
		this.parent = parent;
		this.stages = stages;
		for (ColorStop stage : stages)
			stage.tracker = new CountedProgress(1);
	}

	/** @return the stage the progress is in, or null once all are done */
	public ColorStop getStage() {
		return position < stages.length ? stages[position] : null;
	}

	/** Ends the current stage and tells the status. */
	public void setStatus(NamedValue status) {
		advance(status);
	}

	@Override
	public int getTotal() {
		return stages.length;
	}

	/** The stages are fixed: their count does not change. */
	@Override
	public boolean setTotal(int total) {
		return false;
	}

	@Override
	public ColorStop resolveParent() {
		return parent;
	}
}
