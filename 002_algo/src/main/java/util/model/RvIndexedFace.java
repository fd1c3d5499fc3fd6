package util.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A face of a mesh: indices of its vertices, normals and texture coordinates, and its material.
 */
public class RvIndexedFace
{
	public List<Integer> vertexIndices = new ArrayList<>();
	public List<Integer> normalIndices = new ArrayList<>();
	public List<Integer> textureCoordinateIndices;
	public String material;

	public void addVertexIndex(int index)
	{
		vertexIndices.add(index);
	}

	public void addNormalIndex(int index)
	{
		normalIndices.add(index);
	}
}
