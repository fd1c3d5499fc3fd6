/*
 * Merges one indexed mesh into another and displays the result, either creating a mesh item or
 * refreshing an existing one.
 */
package algo.detection;

import app.deitem.RvDEItemEvent;
import app.group.RvGroupStructureNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import object.obj3d.volumes.RvMeshItem;

import tuples.Points;
import tuples.Vectors;

import util.model.RvIndexedFace;
import util.model.RvIndexedGroup;
import util.model.primitives.RvPrimIndexedMesh;

/**
 * Helpers of the detections.
 */
public class RvUtilDetection
{
	/**
	 * Appends the faces of part to mesh, and shows mesh with meshItem (created in the group of
	 * node, named name, when null)
	 * @param materialName material of the faces appended
	 * @return meshItem, or the item created
	 */
	public static RvMeshItem addPrimitiveToMeshItem(RvPrimIndexedMesh part, RvPrimIndexedMesh mesh, RvMeshItem meshItem, RvGroupStructureNode node, String name,
			String materialName)
	{
		if (part == null || mesh == null)
			return meshItem;
		// The sizes are taken before appending, and the part's indices are shifted by them. For
		// example, with a 10-vertex mesh, vertex 0 of part becomes index 10.
		int vOffset = mesh.tabVerticesLocal.length, nOffset = mesh.tabNormalsLocal.length;
		List<Points.Point3d> vertices = new ArrayList<>(Arrays.asList(mesh.tabVerticesLocal));
		vertices.addAll(Arrays.asList(part.tabVerticesLocal));
		List<Vectors.Vector3f> normals = new ArrayList<>(Arrays.asList(mesh.tabNormalsLocal));
		normals.addAll(Arrays.asList(part.tabNormalsLocal));
		mesh.tabVerticesLocal = vertices.toArray(new Points.Point3d[0]);
		mesh.tabNormalsLocal = normals.toArray(new Vectors.Vector3f[0]);
		// All appended faces go into the first group, which is created with name when the mesh has
		// none.
		if (mesh.indexedGroups.isEmpty())
			mesh.indexedGroups.add(new RvIndexedGroup(name));
		RvIndexedGroup target = mesh.indexedGroups.get(0);
		for (RvIndexedGroup g : part.indexedGroups)
			for (RvIndexedFace f : g.getFaces())
			{
				RvIndexedFace copy = new RvIndexedFace();
				f.vertexIndices.forEach(i -> copy.addVertexIndex(i + vOffset));
				f.normalIndices.forEach(i -> copy.addNormalIndex(i + nOffset));
				copy.material = materialName;
				target.addFace(copy);
			}
		// Compiled after both the arrays and the faces have changed.
		mesh.compile();
		if (meshItem == null)
		{
			// On this path node must be given, since the new item is placed in its group and
			// project.
			meshItem = new RvMeshItem(null, node.getRelatedProject());
			meshItem.setMesh(mesh);
			meshItem.introduceToDE(node.getItemGroup(), name, true, true, false, true);
		}
		else
		{
			meshItem.setMesh(mesh);
			// The existing item receives the grown mesh and a shape recalculation event.
			meshItem.fireEvent(RvDEItemEvent.Type.RECALCULATE_SHAPE, false);
		}
		return meshItem;
	}
}
