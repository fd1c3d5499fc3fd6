package pov;

import app.project.RvProject;

import tuples.Points;
import tuples.Vectors;

/**
 * A station of a survey: where a scanner stood, with its id (the layer id of the points it
 * scanned), its name and its vertical axis, in the data coordinates of its project.
 */
public class RvLocator
{
	private int m_id;
	private String m_name;
	private final RvProject m_project;
	private final Points.Point3d m_position;
	private final Vectors.Vector3d m_axisY = new Vectors.Vector3d(0, 1, 0);

	public RvLocator(int id, String name, RvProject project, Points.Point3d position)
	{
		m_id = id;
		m_name = name;
		m_project = project;
		m_position = new Points.Point3d(position);
	}

	public int id()
	{
		return m_id;
	}

	public void setId(int id)
	{
		m_id = id;
	}

	public boolean hasPositiveID()
	{
		return m_id > 0;
	}

	public String name()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public RvProject getProject()
	{
		return m_project;
	}

	public RvProject getRelatedProject()
	{
		return m_project;
	}

	public Points.Point3d position()
	{
		return m_position;
	}

	public Points.Point3d getCenter()
	{
		return new Points.Point3d(m_position);
	}

	/** The vertical axis of the station */
	public Vectors.Vector3d axisY()
	{
		return new Vectors.Vector3d(m_axisY);
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
