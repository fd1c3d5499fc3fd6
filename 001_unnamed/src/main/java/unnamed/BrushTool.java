package unnamed;

import algo.detection.RvDetectionFactory.RvDetectionJob;

import java.util.List;

/** A tool of the 3D view: the cylinder under the point picked, found by the cylinder detection of the point cloud. */
public class BrushTool extends Tool {

	public BrushTool(int size, List<ButtonFactory> factories) {
		super(size, factories);
	}

	@Override
	public List<ClassSetConfig> getColumns() {
		return points(1, "Point du cylindre");
	}

	@Override
	public Messages getLabel() {
		return new Messages("Cylindre sous le point");
	}

	@Override
	public String getName() {
		return "Cylindre";
	}

	@Override
	public Object computeResult() {
		return detect(RvDetectionJob.TYPE_CYLINDER);
	}
}
