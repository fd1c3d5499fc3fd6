package unnamed;

import java.awt.Color;
import java.util.List;

/** How a document's group is shown at one time of its time sections: where it is drawn, its colour, its items. */
public class SectionState {

	public long time;
	public boolean drawn;
	public boolean drawnIn3D;
	public boolean drawnInMap;
	public Color color;
	public List<SectionItem> items;
}
