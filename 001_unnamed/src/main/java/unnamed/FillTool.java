package unnamed;

import algo.detection.RvDetectionFactory.RvDetectionJob;

import java.util.List;

/** A tool of the 3D view: the plane under the point picked, found by the plane detection of the point cloud. */
public class FillTool extends Tool {

	public FillTool(int size, List<ButtonFactory> factories) {
		super(size, factories);
	}

	@Override
	public List<ClassSetConfig> getColumns() {
		return points(1, "Point du plan");
	}

	@Override
	public Messages getLabel() {
		return new Messages("Plan sous le point");
	}

	@Override
	public String getName() {
		return "Plan";
	}

	@Override
	public Object computeResult() {
		return detect(RvDetectionJob.TYPE_PLANE);
	}
}
