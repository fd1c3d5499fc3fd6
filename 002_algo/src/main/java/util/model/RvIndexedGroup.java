/*
 * Keeps a name and an ordered list of faces; getFaces returns the live list, so changes made
 * through it change the group.
 */
package util.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of faces of a mesh.
 */
public class RvIndexedGroup
{
	private final String m_name;
	private final List<RvIndexedFace> m_faces = new ArrayList<>();

	public RvIndexedGroup(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	public void addFace(RvIndexedFace face)
	{
		m_faces.add(face);
	}

	public List<RvIndexedFace> getFaces()
	{
		return m_faces;
	}
}
