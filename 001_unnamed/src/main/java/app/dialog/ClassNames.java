package app.dialog;

/** What a {@link CoordinateDialog} is opened for: placing an object freely, or the placement of an import or export. */
public enum ClassNames {
	FREE, IMPORT, EXPORT
}
