/*
 * Holds the head-up marker settings as plain mutable fields, with getters and setters that do no
 * checks, so any value is kept as given. One shared instance serves as the defaults, and static
 * limits bound the placement distance in centimetres.
 */
package unnamed;

/**
 * Placement settings of the head-up markers of an export source: the mode,
 * the unit shown, and the distances and sizes in metres.
 */
public class HudConfig {

	/**
	 * The single instance that defaults() returns; setters called on it change what every later
	 * caller of defaults() gets, so copy it before editing.
	 */
	private static final HudConfig DEFAULTS = new HudConfig();

	/**
	 * Only the first mode starts on; the second and third start off.
	 */
	private boolean firstMode = true;
	private boolean secondMode;
	private boolean thirdMode;
	private int unitIndex;
	/**
	 * Lengths here are in metres, whereas the limits below are in centimetres: 1.0 m here is 100
	 * there.
	 */
	private float distance = 1.0f;
	private float scale = 1.0f;
	private float maxDistance = 10.0f;
	private float spacing = 1.0f;
	private float factor = 1.0f;
	private float width = 1.0f;
	private float depth = 0.05f;
	private float height = 2.0f;
	/**
	 * Null until set; there is no default choice.
	 */
	private String choice;
	private int flags;

	/** @return the settings new sources start from */
	public static HudConfig defaults() {
		return DEFAULTS;
	}

	/** @return the smallest placement distance, in centimetres */
	public static int getMinDistanceLimit() {
		return 0;
	}

	/** @return the largest placement distance, in centimetres */
	public static int getMaxDistanceLimit() {
		// 500 cm, that is 5 m.
		return 500;
	}

	public boolean isFirstMode() {
		return firstMode;
	}

	public void setFirstMode(boolean firstMode) {
		this.firstMode = firstMode;
	}

	public boolean isSecondMode() {
		return secondMode;
	}

	public void setSecondMode(boolean secondMode) {
		this.secondMode = secondMode;
	}

	public void setThirdMode(boolean thirdMode) {
		this.thirdMode = thirdMode;
	}

	public void setUnitIndex(int unitIndex) {
		this.unitIndex = unitIndex;
	}

	public int getUnitIndex() {
		return unitIndex;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getMaxDistance() {
		return maxDistance;
	}

	public void setMaxDistance(float maxDistance) {
		this.maxDistance = maxDistance;
	}

	public float getSpacing() {
		return spacing;
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setDepth(float depth) {
		this.depth = depth;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
}
