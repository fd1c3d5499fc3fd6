package io.project;

import app.de.RvDE;
import app.group.RvGroupStructure;
import app.project.RvProject;
import app.site.RvSiteStructure;

import tuples.Matrices;
import tuples.Points;

/**
 * A project: its data, its groups, its site (stations), and the placement of its data
 * coordinates in the common coordinates of all the projects.
 */
public interface IRvProject
{
	/** Kinds of projects: a survey, or a virtual survey made from one */
	enum ProjectType
	{
		SURVEY,
		VIRTUAL_SURVEY
	}

	RvDE getDE();

	RvGroupStructure getGroupStructure();

	RvSiteStructure getSiteStructure();

	String getProjectID();

	/** From the data coordinates of the project to the common ones; null for identity */
	Matrices.Mat4d getMatDataToCommon();

	/** p (common coordinates) in the data coordinates of project */
	static Points.Point3d common2Data(Points.Point3d p, RvProject project)
	{
		Points.Point3d ret = new Points.Point3d(p);
		Matrices.Mat4d m = project != null ? project.getMatDataToCommon() : null;
		if (m != null)
		{
			Matrices.Mat4d inv = new Matrices.Mat4d(m);
			inv.invert();
			inv.transform(ret);
		}
		return ret;
	}

	/** p (data coordinates of project) in the common coordinates */
	static Points.Point3d data2Common(Points.Point3f p, RvProject project)
	{
		Points.Point3d ret = new Points.Point3d(p);
		Matrices.Mat4d m = project != null ? project.getMatDataToCommon() : null;
		if (m != null)
			m.transform(ret);
		return ret;
	}
}
