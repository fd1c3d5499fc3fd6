package unnamed;

import app.project.RvProject;

import tuples.Points;
import tuples.Vectors;

/**
 * What a cylinder detection job asks for, beside its pivot: an axis, ends or slices to start from, and what to do
 * with the cylinder found.
 */
public class BuildOptions {
	/** Stretch the cylinder slice by slice along the points */
	public boolean slices;
	/** Propagate the cylinder into a tube */
	public boolean grouped;
	/** The axis, when known, in the data coordinates of sliceOptions */
	public Vectors.Vector3d startDir;
	public RvProject sliceOptions;
	/** The ends the cylinder is cut at, when known, in the data coordinates of startOffset and endOffset */
	public Points.Point3d startPoint;
	public Points.Point3d endPoint;
	public RvProject startOffset;
	public RvProject endOffset;
	/** The job returns a message for the user */
	public boolean returnItem = true;
	/** The cylinder is added to the job's group */
	public boolean closed = true;
	/** The cylinder is selected */
	public boolean addToScene;
	/** The cylinder is shown in the 3D view, the photo view and the top view */
	public boolean alignA = true;
	public boolean alignB = true;
	public boolean alignC;
}
