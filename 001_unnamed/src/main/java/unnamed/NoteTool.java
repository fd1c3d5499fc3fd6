package unnamed;

import geometry.Point32;

import java.util.List;

/** A tool of the 3D view: a marker on the point picked, labelled with its coordinates. */
public class NoteTool extends Tool {

	public NoteTool(int size, List<ButtonFactory> factories) {
		super(size, factories);
	}

	@Override
	public List<ClassSetConfig> getColumns() {
		return points(1, "Point de la note");
	}

	@Override
	public Messages getLabel() {
		return new Messages("Note sur le point");
	}

	@Override
	public String getName() {
		return "Note";
	}

	@Override
	public Object computeResult() {
		Point32 p = new Point32(point(0));
		Segment marker = new Segment(Application.getInstance(), AppContext.getCurrentApp());
		marker.setOffset(p, false);
		marker.setLabel(String.format("%.3f %.3f %.3f", p.x, p.y, p.z), false);
		marker.finish();
		return marker;
	}
}
