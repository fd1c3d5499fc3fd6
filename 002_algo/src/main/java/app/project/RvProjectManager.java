package app.project;

import app.group.RvGroupStructureNode;

import campaign.RvAcquisitionCampaign;

import io.project.IRvProject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import pov.RvLocator;

import tuples.Matrices;
import tuples.Points;
import tuples.Vectors;

import util.indexation.RvSpatialIndexingHelper;

/**
 * The projects open in the program, the active one, and the changes of coordinates between them.
 */
public class RvProjectManager
{
	private static final RvProjectManager s_current = new RvProjectManager();

	private final List<RvProject> m_projects = new CopyOnWriteArrayList<>();
	private volatile RvProject m_activeProject;

	public static RvProjectManager getCurrent()
	{
		return s_current;
	}

	public List<RvProject> getProjects()
	{
		return m_projects;
	}

	/** Opens project; the first one opened becomes the active one */
	public void addProject(RvProject project)
	{
		if (!m_projects.contains(project))
			m_projects.add(project);
		if (m_activeProject == null)
			m_activeProject = project;
	}

	public void removeProject(RvProject project)
	{
		m_projects.remove(project);
		if (m_activeProject == project)
			m_activeProject = m_projects.isEmpty() ? null : m_projects.get(0);
	}

	public RvProject getActiveProject()
	{
		return m_activeProject;
	}

	public void setActiveProject(RvProject project)
	{
		m_activeProject = project;
	}

	/** The point indexes of every campaign of the open projects */
	/**
	 * A project of a site, read when projectGetter is called; whether it is to be loaded and
	 * whether it is the active one
	 */
	public record ProjectInfo(Supplier<MySurveyProject> projectGetter, boolean bLoaded, boolean bActive)
	{
	}

	/** The stations of the sites of all the projects (with bRegisteredOnly, those that have an id) */
	public List<RvLocator> getAllLocatorsFlatList(boolean bRegisteredOnly)
	{
		List<RvLocator> locators = new ArrayList<>();
		for (RvProject p : getProjects())
			for (RvLocator loc : p.getSiteStructure().getLocators())
				if (!bRegisteredOnly || loc.hasPositiveID())
					locators.add(loc);
		return locators;
	}

	public static List<RvSpatialIndexingHelper> getAllLoadedSpatialIndexingHelpers()
	{
		List<RvSpatialIndexingHelper> ret = new ArrayList<>();
		for (RvProject p : s_current.m_projects)
			for (RvAcquisitionCampaign c : p.getAcquisitionCampaigns().values())
				if (c.spatialIndexingHelper() != null)
					ret.add(c.spatialIndexingHelper());
		return ret;
	}

	/** From the data coordinates of src to those of dest; null when they are the same */
	public static Matrices.Mat4d getTransitionMatrix(IRvProject src, IRvProject dest)
	{
		Matrices.Mat4d a = src != null ? src.getMatDataToCommon() : null;
		Matrices.Mat4d b = dest != null ? dest.getMatDataToCommon() : null;
		if (src == dest || (a == null && b == null))
			return null;
		Matrices.Mat4d ret = new Matrices.Mat4d();
		ret.setIdentity();
		if (b != null)
		{
			ret.set(b);
			ret.invert();
		}
		if (a != null)
			ret.mul(a);
		return ret;
	}

	public Matrices.Mat4d getTransitionMatrixFast(IRvProject src, IRvProject dest)
	{
		return getTransitionMatrix(src, dest);
	}

	/** p (data coordinates of src) in the data coordinates of dest; null for null */
	public static Points.Point3d getPoint(Points.Point3d p, IRvProject src, IRvProject dest)
	{
		if (p == null)
			return null;
		Points.Point3d ret = new Points.Point3d(p);
		Matrices.Mat4d m = getTransitionMatrix(src, dest);
		if (m != null)
			m.transform(ret);
		return ret;
	}

	public static Vectors.Vector3d getVector(Vectors.Vector3d v, IRvProject src, IRvProject dest)
	{
		if (v == null)
			return null;
		Vectors.Vector3d ret = new Vectors.Vector3d(v);
		Matrices.Mat4d m = getTransitionMatrix(src, dest);
		if (m != null)
			m.transform(ret);
		return ret;
	}

	public static RvProject getRelatedProject(RvGroupStructureNode node)
	{
		return node != null ? node.getRelatedProject() : null;
	}

	/** The project of node when it is a projectClass */
	public static <T extends RvProject> T getRelatedProject(RvGroupStructureNode node, Class<T> projectClass)
	{
		RvProject p = getRelatedProject(node);
		return projectClass.isInstance(p) ? projectClass.cast(p) : null;
	}
}
