package util.indexation;

import java.nio.file.Path;

/**
 * Where the cells of an indexed cloud are, for which acquisition, and their file format.
 */
public class SpatialIndexingParams
{
	public Path indexationDir;
	public String acquisitionKey;
	public String cellFormat = ".oc";
}
