package unnamed;

/** The edition a licence grants. */
public enum Edition {

	UNDEFINED, EDFSTANDARD, EDFAVANCEE, DISTRIB, DISCOVERPLUS, STANDARD, EXPERT;

	/** True for the editions that are sold: the standard and the advanced one. */
	public static boolean isPaid(Edition edition) {
		return edition == EDFSTANDARD || edition == EDFAVANCEE;
	}

	/** The edition named {@code name} (any case), else {@link #UNDEFINED}. */
	public static Edition fromString(String name) {
		for (Edition edition : values()) {
			if (edition.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
				return edition;
			}
		}
		return UNDEFINED;
	}

	public String getName() {
		return name();
	}

	public String getLabel() {
		return name();
	}

	/** The key of the edition's name in the messages. */
	public String getNameKey() {
		return name();
	}
}
