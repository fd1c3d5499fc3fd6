package algo.segmentation;

import app.project.RvProject;

import java.util.List;
import java.util.Map;

import object.obj3d.volumes.RvMeshItem;

import util.gen.RvBoundingBox2D;
import util.geom.RvCartesianSystem;
import util.model.primitives.RvPrimPolygon;

/**
 * Result of the growth of a planar area: its slabs (in the frame of the plane) and their
 * bounds, the areas searched, the mesh shown during the growth and the polygon found.
 */
public class RvSlabDetectionResult
{
	public RvCartesianSystem cartesian;
	public List<RvSlab2D_Boolean> formSlabs;
	public RvBoundingBox2D formBB;
	public RvMeshItem meshItem;
	public RvSlabArea pivotSlabArea;
	public RvSlab2D_Boolean pivotSlab;
	public Map<String, RvSlabArea> searchAreaManager;
	public double slabSize;
	public short halfNbSlabsPerAreaPerAxis;
	public RvProject refProject;
	public RvPrimPolygon resultPolygon;
}
