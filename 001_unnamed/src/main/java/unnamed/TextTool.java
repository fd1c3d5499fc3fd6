/*
 * A tool that asks for two picked points. Once both are picked, Tool.pick calls computeResult,
 * which builds a marker at their midpoint labelled with the distance between them.
 */
package unnamed;

import geometry.Point32;

import java.util.List;

/** A tool of the 3D view: a marker between two points picked, labelled with their distance. */
public class TextTool extends Tool {

	public TextTool(int size, List<ButtonFactory> factories) {
		super(size, factories);
	}

	@Override
	public List<ClassSetConfig> getColumns() {
		return points(2, "Extrémité de la mesure");
	}

	@Override
	public Messages getLabel() {
		return new Messages("Distance entre deux points");
	}

	@Override
	public String getName() {
		return "Distance";
	}

	@Override
	public Object computeResult() {
		Point32 middle = new Point32();
		middle.interpolate(point(0), point(1), 0.5);
		Segment marker = new Segment(Application.getInstance(), AppContext.getCurrentApp());
		marker.setOffset(middle, false);
		// The distance is formatted to three decimals, so 2.5 reads "2.500 m".
		marker.setLabel(String.format("%.3f m", point(0).distance(point(1))), false);
		marker.finish();
		return marker;
	}
}
