package unnamed;

import algo.detection.RvAlgoSnakeDetection;
import algo.detection.RvDetectionFactory;
import app.project.RvProject;
import tuples.Points;

import java.util.List;

/** A tool of the 3D view: the pipe through the point picked, followed along the point cloud on the detection thread. */
public class PenTool extends Tool {

	public PenTool(int size, List<ButtonFactory> factories) {
		super(size, factories);
	}

	@Override
	public List<ClassSetConfig> getColumns() {
		return points(1, "Point du tuyau");
	}

	@Override
	public Messages getLabel() {
		return new Messages("Suivre le tuyau");
	}

	@Override
	public String getName() {
		return "Tuyau";
	}

	@Override
	public Object computeResult() {
		RvProject project = cloud();
		if (project == null) {
			return null;
		}
		Points.Point3d start = point(0);
		return RvDetectionFactory.submitCallable(() -> RvAlgoSnakeDetection.detectSnake(start, project));
	}
}
