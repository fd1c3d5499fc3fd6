package unnamed;

import geometry.Size;

/** One page of the page tools: its files, its markers and its state in the page list. */
public class Page implements Resolvable {

	public String name;
	public String label;
	public String title;
	public String imagePath;
	public String filePath;
	public String fileDir;
	public String dataPath;
	public String dataDir;
	public String overlayPath;
	/** Key of the page's node in the page tree. */
	public String nodeKey;
	public Size size;
	public Size leftSize;
	public Size rightSize;
	public Marker2 marker;
	public Marker2 leftMarker;
	public Marker2 rightMarker;
	public boolean flagged;
	public boolean hasPoints;
	public boolean modified;

	/** Forgets what was read from the page's images; they are read again when the page is shown. */
	public void unload() {
		size = null;
		leftSize = null;
		rightSize = null;
	}

	/**
	 * Angle (radians, in [0, 2 pi)) that turns the first marker's place on a 360 degree panorama into the
	 * second's, the image width standing for a full turn.
	 */
	public static double angleBetween(Marker2 from, Marker2 to) {
		double turns = to.widthFraction() - from.widthFraction();
		return 2 * Math.PI * (turns - Math.floor(turns));
	}
}
