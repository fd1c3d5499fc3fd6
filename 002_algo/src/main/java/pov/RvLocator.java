package pov;

import app.project.RvProject;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javafx.util.Pair;

import pov.panoramic.PanoLocParams;
import pov.panoramic.RvPanoResourcePack;

import properties.IProperty;
import properties.IRvPropertyProvider;

import resource.IOwner;

import tuples.Matrices;
import tuples.Points;
import tuples.Vectors;

import unnamed.AppPaths;

import util.images.IRvFileExt;

/**
 * A station of a survey: where a scanner stood, with its id (the layer id of the points it
 * scanned), its name and its vertical axis, in the data coordinates of its project. Its loc file
 * describes it; its panoramic images lie beside it, in the folder IMG (legacy), or in one MSL
 * container (packed).
 */
public class RvLocator implements IRvPropertyProvider
{
	/** Extension of the loc file of a station */
	public static final IRvFileExt.RvFileExt EXT_LOCATORPLAIN = new IRvFileExt.RvFileExt("loc");

	/** Modes of the images of a station */
	public enum ImageMode
	{
		COLOR,
		GRAY,
		DEPTH
	}

	private int m_id;
	private String m_name;
	private final RvProject m_project;
	private final Points.Point3d m_position;
	private final Vectors.Vector3d m_axisY = new Vectors.Vector3d(0, 1, 0);
	private RvPanoResourcePack m_pack;
	private final Set<IOwner<?>> m_owners = new HashSet<>();
	private Path m_pathLocFile = AppPaths.EMPTY;
	private boolean m_bPacked;
	private boolean m_bUHD;
	private PanoLocParams m_params = new PanoLocParams(1, 1, null);
	/** Intensity window of its grey images (0 to 255) */
	private int m_bwIntensityMin = 0, m_bwIntensityMax = 255;

	/** A station not yet described, with its own images */
	public RvLocator()
	{
		this(0, "", null, new Points.Point3d());
		m_pack = new RvPanoResourcePack(this, null);
	}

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

	/** Its loc file, empty when it has none */
	public Path getPathLocFile()
	{
		return m_pathLocFile;
	}

	public void setPathLocFile(Path path)
	{
		m_pathLocFile = path;
	}

	/** Whether its images lie in an MSL container */
	public boolean isPacked()
	{
		return m_bPacked;
	}

	public void setPacked(boolean bPacked)
	{
		m_bPacked = bPacked;
	}

	/** Whether its colour image is split into a grid of tiles of ultra high definition */
	public boolean isUHD()
	{
		return m_bUHD;
	}

	public void setUHD(boolean bUHD)
	{
		m_bUHD = bUHD;
	}

	public PanoLocParams getParams()
	{
		return m_params;
	}

	public void setParams(PanoLocParams params)
	{
		m_params = params;
	}

	/** Its images, with bCreate made when it has none (in the folder IMG beside its loc file) */
	public synchronized RvPanoResourcePack getOrCreatePack(boolean bCreate)
	{
		if (m_pack == null && bCreate)
			m_pack = new RvPanoResourcePack(this, m_pathLocFile.toAbsolutePath().resolveSibling("IMG"));
		return m_pack;
	}

	@Override
	public Object getValue(IProperty prop)
	{
		return null;
	}

	@Override
	public boolean setValue(IProperty prop, Object value, boolean bInformWorld)
	{
		return false;
	}

	/** The panoramic images of the station, null when it has none */
	public RvPanoResourcePack getPack()
	{
		return m_pack;
	}

	public void setPack(RvPanoResourcePack pack)
	{
		m_pack = pack;
	}

	/** From the frame of the station (its depth buffer) to the data coordinates */
	public Matrices.Mat4d matDepthToData()
	{
		Matrices.Mat4d m = new Matrices.Mat4d();
		m.setIdentity();
		m.setTranslation(new Vectors.Vector3d(m_position.x, m_position.y, m_position.z));
		return m;
	}

	/**
	 * Pixel coordinates, in the panorama (of size panoW x panoH) and in the depth buffer (depthW
	 * x depthH), of the direction of p (data coordinates) from the station
	 */
	public Pair<Points.Point2d, Points.Point2d> getPairCoordinates(Points.Point3d p, int panoW, int panoH, int depthW, int depthH)
	{
		double x = p.x - m_position.x, y = p.y - m_position.y, z = p.z - m_position.z;
		double az = Math.atan2(z, x);
		if (az < 0)
			az += 2 * Math.PI;
		double el = Math.atan2(y, Math.hypot(x, z));
		double u = az / (2 * Math.PI), v = (Math.PI / 2 - el) / Math.PI;
		return new Pair<>(new Points.Point2d(u * panoW, v * panoH), new Points.Point2d(u * depthW, v * depthH));
	}

	public int get_BWINTENSITY_MIN()
	{
		return m_bwIntensityMin;
	}

	public int get_BWINTENSITY_MAX()
	{
		return m_bwIntensityMax;
	}

	/** owner uses the images of the station */
	public synchronized void addOwner(IOwner<?> owner)
	{
		m_owners.add(owner);
	}

	/** owner no longer uses the images; they are released when nobody alive does */
	public synchronized void freeFrom(IOwner<?> owner)
	{
		m_owners.remove(owner);
		m_owners.removeIf(o -> !o.isAlive());
		if (m_owners.isEmpty() && m_pack != null)
			m_pack.release();
	}
}
