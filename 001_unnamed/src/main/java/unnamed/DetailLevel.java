package unnamed;

/** The detail of the 3D view, lowest first. */
public enum DetailLevel {
	VERY_LOW, LOW, MEDIUM;

	/** @return whether {@code level} is this level */
	public boolean matches(DetailLevel level) {
		return this == level;
	}

	/** @return whether this level is higher than {@code level} */
	public boolean isAbove(DetailLevel level) {
		return compareTo(level) > 0;
	}

	/** @return whether this level is {@code level} or higher */
	public boolean isAtLeast(DetailLevel level) {
		return compareTo(level) >= 0;
	}
}
