package unnamed;

/** The export record that an image item is marked with. */
public interface ItemMarker {
	ExportSource getExportSource();
}
