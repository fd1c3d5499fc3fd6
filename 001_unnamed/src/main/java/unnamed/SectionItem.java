package unnamed;

/** How one item of a document's group is shown at a section time. */
public class SectionItem {

	public long time;
	public String label;
	public boolean drawn;
	public boolean drawnIn3D;
	public boolean drawnInMap;
	public boolean highlighted;
	public boolean marked;
	public String markerName;
	public String detail;
	public String name;
	/** The item's index in its group, or -1 when it is found by its label. */
	public int index = -1;
}
