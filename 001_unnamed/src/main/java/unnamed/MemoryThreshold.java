package unnamed;

/** The sizes of the Java heap below which the views lower their quality, highest first. */
public enum MemoryThreshold {
	HIGH(8), MEDIUM(4), LOW(2), VERYLOW(1);

	private final float gigabytes;

	MemoryThreshold(float gigabytes) {
		this.gigabytes = gigabytes;
	}

	public float getGigabytes() {
		return gigabytes;
	}
}
