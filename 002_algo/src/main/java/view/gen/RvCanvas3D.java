package view.gen;

import app.project.RvProject;
import app.project.RvProjectManager;

import algo.IRvRegion;

import io.project.IRvProject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Shape3D;

import octree.RvPointCloudOctree;
import octree.RvPointCloudOctreeNode;

import pov.LocImageType;
import pov.RvLocator;
import pov.RvPov;
import pov.panoramic.RvPanoResourcePack;

import tuples.Points;
import tuples.Vectors;

import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvSpatialIndexingHelper;
import util.picking.RvPickPointInfo;
import util.picking.RvUtilPicking;
import util.pointcloud.RvPointCloudBranchGroup;
import util.pointcloud.RvPointCloudGeometry;

/**
 * A perspective view of the point clouds of the open projects, seen from a camera (eye, target,
 * vertical Y) in common coordinates. It draws the points of the clouds as pixels and picks the
 * point under a pixel; each cloud is drawn from its Java3D branch group (its points, their
 * colours, at the point size of the clouds); looking from a station, over its panorama.
 * Stand-in for the Java3D canvas of the program (the renderer is not rebuilt): a plain Swing view.
 */
public class RvCanvas3D extends JComponent
{
	private final Points.Point3d m_eye = new Points.Point3d(0, 0, 10);
	private final Points.Point3d m_target = new Points.Point3d();
	private double m_fieldOfView = Math.toRadians(60);
	private RvPanel m_panel;
	/** The station the view looks from, null when the camera is free */
	private volatile RvPov m_pov;

	public RvPanel panel()
	{
		return m_panel;
	}

	void setPanel(RvPanel panel)
	{
		m_panel = panel;
	}

	public RvPov getPointOfView()
	{
		return m_pov;
	}

	/** Looks from the station of pov (its position in common coordinates) at target */
	public void lookFrom(RvPov pov, Points.Point3d eye, Points.Point3d target)
	{
		m_eye.set(eye);
		m_target.set(target);
		m_pov = pov;
		repaint();
	}

	/** Places the camera at eye looking at target (common coordinates) */
	public void lookAt(Points.Point3d eye, Points.Point3d target)
	{
		m_pov = null;
		m_eye.set(eye);
		m_target.set(target);
		repaint();
	}

	/** Horizontal field of view, in radians */
	public double fieldOfView()
	{
		return m_fieldOfView;
	}

	public double frontClipDistance()
	{
		return 0.1;
	}

	public double backClipDistance()
	{
		return 1000;
	}

	/** The eye in the data coordinates of project */
	public Points.Point3d getCameraCoordinates(RvProject project)
	{
		return IRvProject.common2Data(m_eye, project);
	}

	/** Camera axes: right, up, forward */
	private Vectors.Vector3d[] axes()
	{
		Vectors.Vector3d f = new Vectors.Vector3d(m_target.x - m_eye.x, m_target.y - m_eye.y, m_target.z - m_eye.z);
		f.normalize();
		Vectors.Vector3d r = new Vectors.Vector3d();
		r.cross(f, new Vectors.Vector3d(0, 1, 0));
		if (r.length() < 1e-9)
			r.set(1, 0, 0);
		r.normalize();
		Vectors.Vector3d u = new Vectors.Vector3d();
		u.cross(r, f);
		return new Vectors.Vector3d[] {r, u, f};
	}

	/** The pixel of p (common coordinates), null when p is behind the camera */
	public Points.Point2d toPixel(Points.Point3d p)
	{
		Vectors.Vector3d[] a = axes();
		double focal = Math.max(1, getWidth()) / 2.0 / Math.tan(m_fieldOfView / 2);
		double vx = p.x - m_eye.x, vy = p.y - m_eye.y, vz = p.z - m_eye.z;
		double z = vx * a[2].x + vy * a[2].y + vz * a[2].z;
		if (z < frontClipDistance())
			return null;
		return new Points.Point2d(getWidth() / 2.0 + focal * (vx * a[0].x + vy * a[0].y + vz * a[0].z) / z,
				getHeight() / 2.0 - focal * (vx * a[1].x + vy * a[1].y + vz * a[1].z) / z);
	}

	/** Direction (common coordinates) of the ray through the pixel (x, y) */
	public Vectors.Vector3d getRayDirection(int x, int y)
	{
		Vectors.Vector3d[] a = axes();
		double focal = Math.max(1, getWidth()) / 2.0 / Math.tan(m_fieldOfView / 2);
		double dx = x - getWidth() / 2.0, dy = getHeight() / 2.0 - y;
		Vectors.Vector3d d = new Vectors.Vector3d(a[2].x * focal + a[0].x * dx + a[1].x * dy, a[2].y * focal + a[0].y * dx + a[1].y * dy,
				a[2].z * focal + a[0].z * dx + a[1].z * dy);
		d.normalize();
		return d;
	}

	/** The cloud point closest to the eye along the ray of pixel (x, y), null when there is none */
	public RvPickPointInfo pick(int x, int y, boolean bFilteredWithMask, int mask)
	{
		Vectors.Vector3d dir = getRayDirection(x, y);
		IRvSpatialIndexingRecord best = null;
		Points.Point3d bestCommon = null;
		double bestDist = Double.POSITIVE_INFINITY;
		for (RvSpatialIndexingHelper sih : RvProjectManager.getAllLoadedSpatialIndexingHelpers())
		{
			RvProject project = sih.getProject();
			Points.Point3d eye = getCameraCoordinates(project);
			Points.Point3d far = IRvProject.common2Data(new Points.Point3d(m_eye.x + dir.x, m_eye.y + dir.y, m_eye.z + dir.z), project);
			Vectors.Vector3d dirData = new Vectors.Vector3d(far.x - eye.x, far.y - eye.y, far.z - eye.z);
			IRvSpatialIndexingRecord rec = sih.getPickedPoint(eye, dirData, frontClipDistance(), backClipDistance(),
					(float) RvUtilPicking.pointCloudPickingPlanarDistanceThresholdAtOneMeter, bFilteredWithMask, mask, 2, null, false, null,
					IRvRegion.IntersectMode.UNION, null, null);
			if (rec == null)
				continue;
			Points.Point3d common = RvProjectManager.getPoint(rec.getCoordsD(), project, null);
			double d = common.distance(m_eye);
			if (d < bestDist)
			{
				bestDist = d;
				best = rec;
				bestCommon = common;
			}
		}
		return best == null ? null : new RvPickPointInfo(bestCommon, RvPickPointInfo.UserDataType.POINT_CLOUD, best);
	}

	/**
	 * Looking from a station, its colour panorama (the tiles of an UHD one): each pixel takes the
	 * colour of the panorama in its direction
	 */
	private void paintPanorama(Graphics g)
	{
		RvLocator loc = m_pov != null ? m_pov.usedLocator() : null;
		RvPanoResourcePack pack = loc != null ? loc.getPack() : null;
		if (pack == null || getWidth() <= 0 || getHeight() <= 0)
			return;
		int cols = loc.isUHD() ? pack.getParams().getNumCols() : 1, rows = loc.isUHD() ? pack.getParams().getNumRows() : 1;
		BufferedImage[] tiles = new BufferedImage[cols * rows];
		for (int i = 0; i < tiles.length; i++)
			tiles[i] = pack.getImageNow(tiles.length > 1 ? LocImageType.HIGH_RES_COLOR.mipMap(i % cols, i / cols, true) : LocImageType.HIGH_RES_COLOR);
		BufferedImage view = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < view.getHeight(); y++)
			for (int x = 0; x < view.getWidth(); x++)
			{
				Vectors.Vector3d d = getRayDirection(x, y);
				Points.Point2d uv = loc.getPairCoordinates(new Points.Point3d(m_eye.x + d.x, m_eye.y + d.y, m_eye.z + d.z), cols, rows, 1, 1).getKey();
				int c = Math.min(cols - 1, (int) uv.x), r = Math.min(rows - 1, (int) uv.y);
				BufferedImage tile = tiles[r * cols + c];
				if (tile != null)
					view.setRGB(x, y, tile.getRGB(Math.min(tile.getWidth() - 1, (int) ((uv.x - c) * tile.getWidth())),
							Math.min(tile.getHeight() - 1, (int) ((uv.y - r) * tile.getHeight()))));
			}
		g.drawImage(view, 0, 0, null);
	}

	/** The points of the octree, less the centre of its box (for float precision), in the branch group of its cloud */
	private static RvPointCloudBranchGroup createCloud(RvPointCloudOctree octree, Points.Point3d origin)
	{
		List<IRvSpatialIndexingRecord> records = new ArrayList<>();
		for (octree.RvOctreeNode node : octree.getNodesIntersectingVolumes(null))
			records.addAll(((RvPointCloudOctreeNode) node).getPoints(octree.defaultContext(), 1, null, false, false, null, null));
		float[] o = {(float) origin.x, (float) origin.y, (float) origin.z};
		return new RvPointCloudBranchGroup(new RvPointCloudGeometry(records.stream(), records.size(), o, false, false, 10), false);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, getWidth(), getHeight());
		paintPanorama(g);
		Vectors.Vector3d[] a = axes();
		double focal = Math.max(1, getWidth()) / 2.0 / Math.tan(m_fieldOfView / 2);
		int size = Math.max(1, Math.round(RvPointCloudBranchGroup.getDefautlPatt().getPointSize()));
		float[] xyz = new float[3], rgb = new float[3];
		for (RvSpatialIndexingHelper sih : RvProjectManager.getAllLoadedSpatialIndexingHelpers())
		{
			RvPointCloudOctree octree = sih.getOctree();
			if (octree == null || octree.getRoot() == null)
				continue;
			Points.Point3d origin = octree.getOctreeBoundingBox(true).center();
			RvPointCloudBranchGroup cloud = createCloud(octree, origin);
			GeometryArray geom = (GeometryArray) ((Shape3D) cloud.getChild(0)).getGeometry();
			for (int i = 0; geom != null && i < cloud.nbPointsInShape(); i++)
			{
				geom.getCoordinate(i, xyz);
				geom.getColor(i, rgb);
				Points.Point3d p = RvProjectManager.getPoint(new Points.Point3d(xyz[0] + origin.x, xyz[1] + origin.y, xyz[2] + origin.z), sih.getProject(), null);
				double vx = p.x - m_eye.x, vy = p.y - m_eye.y, vz = p.z - m_eye.z;
				double z = vx * a[2].x + vy * a[2].y + vz * a[2].z;
				if (z < frontClipDistance())
					continue;
				int px = (int) (getWidth() / 2.0 + focal * (vx * a[0].x + vy * a[0].y + vz * a[0].z) / z);
				int py = (int) (getHeight() / 2.0 - focal * (vx * a[1].x + vy * a[1].y + vz * a[1].z) / z);
				g.setColor(new Color(rgb[0], rgb[1], rgb[2]));
				g.fillRect(px - size / 2, py - size / 2, size, size);
			}
			cloud.release();
		}
	}
}
