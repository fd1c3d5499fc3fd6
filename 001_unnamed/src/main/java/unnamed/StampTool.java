package unnamed;

import algo.detection.RvDetectionFactory.RvDetectionJob;

import java.util.List;

/** A tool of the 3D view: the sphere under the point picked, found by the sphere detection of the point cloud. */
public class StampTool extends Tool {

	public StampTool(int size, List<ButtonFactory> factories) {
		super(size, factories);
	}

	@Override
	public List<ClassSetConfig> getColumns() {
		return points(1, "Point de la sphère");
	}

	@Override
	public Messages getLabel() {
		return new Messages("Sphère sous le point");
	}

	@Override
	public String getName() {
		return "Sphere";
	}

	@Override
	public Object computeResult() {
		return detect(RvDetectionJob.TYPE_SPHERE);
	}
}
