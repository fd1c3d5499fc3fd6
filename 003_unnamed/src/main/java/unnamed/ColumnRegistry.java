package unnamed;

/**
 * The parts of the main window that the licensed edition opens: the primary tabs and tools with a paid edition,
 * the extended ones with the advanced edition; without an edition the window keeps its legacy form.
 */
public final class ColumnRegistry {

	private static Edition edition = Edition.UNDEFINED;

	private ColumnRegistry() {
	}

	public static void update(Edition current) {
		edition = current == null ? Edition.UNDEFINED : current;
	}

	public static void setEdition(Edition current) {
		update(current);
	}

	public static boolean isPrimary() {
		return Edition.isPaid(edition);
	}

	public static boolean isExtended() {
		return edition == Edition.EDFAVANCEE;
	}

	public static boolean isLegacy() {
		return edition == Edition.UNDEFINED;
	}
}
