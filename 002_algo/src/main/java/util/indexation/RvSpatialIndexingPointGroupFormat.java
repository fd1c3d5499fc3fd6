package util.indexation;

/**
 * Formats of the files of a station: its loc file with its image files (legacy), or its loc file
 * with one MSL container of its images (concatenated).
 */
public enum RvSpatialIndexingPointGroupFormat
{
	LOCATOR_LEGACY,
	LOCATOR_CONCAT
}
