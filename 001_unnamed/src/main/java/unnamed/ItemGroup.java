package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The shape objects of one tab of the detection results, searched by the pairing rules of {@link AppSettings}. */
public class ItemGroup {

	private final List<AbstractShapeObject> items = new ArrayList<>();

	public List<AbstractShapeObject> items() {
		return items;
	}
}
