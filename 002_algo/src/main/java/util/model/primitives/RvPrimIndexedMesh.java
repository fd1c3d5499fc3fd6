/*
 * Holds a mesh as arrays of vertices and normals, plus groups of faces that index into them, and
 * becomes a project item through createItem. Call compile after setting the arrays and faces: it
 * rebuilds the bounding box from every vertex and adds a flat normal for each face that has none.
 */
package util.model.primitives;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.project.RvProject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import object.obj3d.volumes.RvMeshItem;

import org.jogamp.vecmath.TexCoord2f;

import tuples.Points;
import tuples.Vectors;

import util.gen.RvBoundingBox;
import util.graphics.RvAppearanceDescriptor;
import util.model.RvIndexedFace;
import util.model.RvIndexedGroup;

/**
 * A mesh: vertices, normals and texture coordinates, and groups of faces indexing them.
 */
public class RvPrimIndexedMesh extends RvPrimitive
{
	public Points.Point3d[] tabVerticesLocal = new Points.Point3d[0];
	public Vectors.Vector3f[] tabNormalsLocal = new Vectors.Vector3f[0];
	public TexCoord2f[] tabTextureCoordinates;
	public List<RvIndexedGroup> indexedGroups = new ArrayList<>();
	/** Appearances by material name */
	public Map<String, RvAppearanceDescriptor> appearanceInfo;
	private RvBoundingBox m_bb = new RvBoundingBox();

	public RvPrimIndexedMesh(String name)
	{
		super(name);
	}

	/** Computes the bounding box, and the normals of the faces that have none */
	public void compile()
	{
		m_bb = new RvBoundingBox();
		for (Points.Point3d p : tabVerticesLocal)
			m_bb.add(p);
		// New normals go after the existing ones, so normal indices set before compile stay valid.
		List<Vectors.Vector3f> normals = new ArrayList<>(List.of(tabNormalsLocal));
		for (RvIndexedGroup g : indexedGroups)
			for (RvIndexedFace f : g.getFaces())
			{
				// Faces that already have normals, or have fewer than three vertices, are skipped.
				if (!f.normalIndices.isEmpty() || f.vertexIndices.size() < 3)
					continue;
				Points.Point3d a = tabVerticesLocal[f.vertexIndices.get(0)], b = tabVerticesLocal[f.vertexIndices.get(1)],
						c = tabVerticesLocal[f.vertexIndices.get(2)];
				Vectors.Vector3d n = new Vectors.Vector3d();
				// The cross product of edges a-b and a-c, so the normal's direction follows the
				// winding of the first three vertices.
				n.cross(new Vectors.Vector3d(b.x - a.x, b.y - a.y, b.z - a.z), new Vectors.Vector3d(c.x - a.x, c.y - a.y, c.z - a.z));
				n.normalize();
				normals.add(new Vectors.Vector3f(n));
				// Every vertex of the face points to the normal just appended.
				for (int i = 0; i < f.vertexIndices.size(); i++)
					f.addNormalIndex(normals.size() - 1);
			}
		tabNormalsLocal = normals.toArray(new Vectors.Vector3f[0]);
	}

	public RvBoundingBox getBoundingBox()
	{
		return m_bb;
	}

	@Override
	protected RvDEItem createItem(RvAppState appState, RvProject project)
	{
		RvMeshItem item = new RvMeshItem(appState, project);
		item.setMesh(this);
		return item;
	}
}
