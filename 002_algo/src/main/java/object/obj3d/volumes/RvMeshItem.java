/*
 * Wraps an indexed mesh as a project item: replacing the mesh marks the shape obsolete, the
 * bounding box spans every local vertex, and the signed distance is taken to the nearest usable
 * face. A flag records whether the description goes to an attached file; this class only stores
 * and reports it.
 */
package object.obj3d.volumes;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.project.RvProject;

import tuples.Points;

import util.gen.RvBoundingBox;
import util.model.RvIndexedFace;
import util.model.RvIndexedGroup;
import util.model.primitives.RvPrimIndexedMesh;

/**
 * An item made of a mesh; its description can be kept in a file attached to the project.
 */
public class RvMeshItem extends RvDEItem
{
	protected RvPrimIndexedMesh m_mesh = new RvPrimIndexedMesh(null);
	protected boolean m_bDeportDescriptionInAttachedFile;

	public RvMeshItem(RvAppState appState, RvProject project)
	{
		super(appState, project);
	}

	public RvPrimIndexedMesh getMesh()
	{
		return m_mesh;
	}

	public void setMesh(RvPrimIndexedMesh mesh)
	{
		m_mesh = mesh;
		makeShapeObsolete();
	}

	public void setDeportDescriptionInAttachedFile_DUM(boolean bDeport)
	{
		m_bDeportDescriptionInAttachedFile = bDeport;
	}

	public boolean isDescriptionDeportedInAttachedFile()
	{
		return m_bDeportDescriptionInAttachedFile;
	}

	@Override
	public RvBoundingBox getBoundingBox()
	{
		RvBoundingBox bb = new RvBoundingBox();
		for (Points.Point3d p : m_mesh.tabVerticesLocal)
			bb.add(p);
		return bb;
	}

	/** Distance to the closest face (positive on the side of its normal) */
	@Override
	public double distanceToSigned_raw(Points.Point3d p)
	{
		// NaN means no face counted yet, so it is returned when no face has three indices and a
		// valid polygon.
		double best = Double.NaN;
		for (RvIndexedGroup g : m_mesh.indexedGroups)
			for (RvIndexedFace f : g.getFaces())
			{
				// Fewer than three vertices span no plane, so such faces are skipped.
				if (f.vertexIndices.size() < 3)
					continue;
				java.util.List<Points.Point3d> pts = new java.util.ArrayList<>();
				for (int i : f.vertexIndices)
					pts.add(m_mesh.tabVerticesLocal[i]);
				algo.primitives.RvAlgoPolygonParameters poly = new algo.primitives.RvAlgoPolygonParameters(pts, false);
				if (!poly.isValid())
					continue;
				double d = poly.distanceTo(p.x, p.y, p.z);
				if (!poly.isInPositiveHalfSpace(p.x, p.y, p.z))
					d = -d;
				// Magnitudes are compared so the nearest face wins whatever its side: -0.2 beats
				// 0.5 and stays negative.
				if (Double.isNaN(best) || Math.abs(d) < Math.abs(best))
					best = d;
			}
		return best;
	}
}
