package unnamed;

import geometry.Point32;

import java.util.List;

/** A tool of the 3D view: the line through two points picked, an item of the open project (the lines and axes the other tools take). */
public class LineTool extends Tool {

	public LineTool(int size, List<ButtonFactory> factories) {
		super(size, factories);
	}

	@Override
	public List<ClassSetConfig> getColumns() {
		return points(2, "Point de la ligne");
	}

	@Override
	public Messages getLabel() {
		return new Messages("Ligne par deux points");
	}

	@Override
	public String getName() {
		return "Ligne";
	}

	@Override
	public Object computeResult() {
		ParametricShape line = new ParametricShape(Application.getInstance(), AppContext.getCurrentApp());
		line.getPoints(false).add(new Point32(point(0)));
		line.getPoints(false).add(new Point32(point(1)));
		return line;
	}
}
