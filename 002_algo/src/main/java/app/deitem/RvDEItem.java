package app.deitem;

import app.appstate.RvAppState;
import app.de.RvDEElement;
import app.group.RvGroupStructureNode;
import app.project.RvProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import octree.RvPointCloudOctree;
import octree.RvPointCloudOctreeNode;

import properties.IProperty;
import properties.IRvPropertyProvider;

import tuples.Points;

import util.gen.RvBoundingBox;
import util.indexation.IRvSpatialIndexingRecord;

/**
 * An object of a project (volume, line, mesh, photo point...), held by a group. The base class
 * has no shape: subclasses give the tests of their volume (contains_raw, distanceToSigned_raw)
 * and their bounding box, in the data coordinates of their project.
 */
public class RvDEItem extends RvDEElement implements IRvPropertyProvider, Cloneable
{
	/** Item property, such as its centre */
	public enum ItemProperty implements IProperty
	{
		CENTER_X,
		CENTER_Y,
		CENTER_Z
	}

	private static final AtomicLong s_nextId = new AtomicLong(1);

	protected RvAppState m_appState;
	protected long m_id = s_nextId.getAndIncrement();
	protected Map<String, Object> m_metadata = new LinkedHashMap<>();
	protected Date m_dateCreation;
	protected String m_comments;
	protected boolean m_bDrawnIn3D = true;
	protected boolean m_bDrawnInPov = true;
	protected boolean m_bDrawnInTopView = true;
	protected boolean m_bFullyCreated;
	protected boolean m_bShapeObsolete = true;

	public RvDEItem(RvAppState appState, RvProject project)
	{
		m_appState = appState;
		m_project = project;
	}

	public long id()
	{
		return m_id;
	}

	public RvAppState appState()
	{
		return m_appState;
	}

	public void name(String name, boolean bFireEvents)
	{
		m_name = name;
		if (bFireEvents)
			fireEventSpecificDataModified(false);
	}

	public void setName(String name, boolean bFireEvents)
	{
		name(name, bFireEvents);
	}

	public RvDEItemGroup getGroup()
	{
		return m_parent;
	}

	public void setComments(String comments)
	{
		m_comments = comments;
	}

	public String getComments()
	{
		return m_comments;
	}

	public void setDateCreation(Date date)
	{
		m_dateCreation = date;
	}

	public Date getDateCreation()
	{
		return m_dateCreation;
	}

	/** Stores a named value (text, or another item) with the item */
	public void addMetadata(String key, Object value, boolean bFireEvents)
	{
		m_metadata.put(key, value);
		if (bFireEvents)
			fireEventSpecificDataModified(false);
	}

	public Object getMetadata(String key)
	{
		return m_metadata.get(key);
	}

	/** Ends the creation of the item: computes what its shape depends on */
	public void doneCreating_DUM()
	{
		m_bFullyCreated = true;
		calculateInnerFields();
	}

	public boolean isFullyCreated()
	{
		return m_bFullyCreated;
	}

	/** Computes the values derived from the definition of the item */
	public void calculateInnerFields()
	{
	}

	/** The shape must be computed again before it is drawn */
	public void makeShapeObsolete()
	{
		m_bShapeObsolete = true;
	}

	public boolean isShapeObsolete()
	{
		return m_bShapeObsolete;
	}

	public void setDrawnAll(boolean bDrawn, boolean bFireEvents)
	{
		m_bDrawnIn3D = m_bDrawnInPov = m_bDrawnInTopView = bDrawn;
		if (bFireEvents)
			fireEventSpecificDataModified(false);
	}

	public boolean isDrawnOn3DView()
	{
		return m_bDrawnIn3D;
	}

	public boolean isDrawnOnPovView()
	{
		return m_bDrawnInPov;
	}

	public boolean isDrawnOnTopView()
	{
		return m_bDrawnInTopView;
	}

	public void setStatusFlag(RvElementStatusFlag flag)
	{
		m_bDrawnIn3D = flag.bIn3D;
		m_bDrawnInPov = flag.bInPov;
		m_bDrawnInTopView = flag.bInTopView;
	}

	/**
	 * Puts the item in group (named name when not null) and tells the listeners of the project
	 */
	public void introduceToDE(RvDEItemGroup group, String name, boolean bShowIn3D, boolean bShowInPov, boolean bShowInTopView, boolean bFireEvents)
	{
		if (name != null)
			m_name = name;
		setStatusFlag(new RvElementStatusFlag(bShowIn3D, bShowInPov, bShowInTopView));
		group.addItem(this);
		if (bFireEvents)
			fireEvent(RvDEItemEvent.Type.ITEM_ADDED, false);
	}

	public void introduceToDE(RvDEItemGroup group, String name)
	{
		introduceToDE(group, name, true, true, true, true);
	}

	/** Tells the listeners of the project that this item changed */
	public void fireEvent(RvDEItemEvent.Type type, boolean bRecursive)
	{
		if (type == RvDEItemEvent.Type.RECALCULATE_SHAPE || type == RvDEItemEvent.Type.STRUCTURE_MODIFIED)
			makeShapeObsolete();
		RvGroupStructureNode node = m_parent != null ? m_parent.getGroupStructureNode() : null;
		if (node != null)
			node.structure().fireEvent(type, node, bRecursive, this);
	}

	public void fireEventSpecificDataModified(boolean bRecursive)
	{
		fireEvent(RvDEItemEvent.Type.STRUCTURE_MODIFIED, bRecursive);
	}

	/** Bounding box of the item in the data coordinates of its project */
	public RvBoundingBox getBoundingBox()
	{
		return new RvBoundingBox();
	}

	/** Whether the point (data coordinates) is inside the volume of the item */
	public boolean contains_raw(double x, double y, double z)
	{
		return false;
	}

	/** Signed distance of the point to the surface of the item, negative inside; NaN without a surface */
	public double distanceToSigned_raw(Points.Point3d p)
	{
		return Double.NaN;
	}

	/**
	 * The points of the cloud of the project within neighborhood of the bounding box of the item
	 */
	public List<IRvSpatialIndexingRecord> getNeighborsAndContainedPoints(double neighborhood)
	{
		RvPointCloudOctree octree = m_project != null ? m_project.getMainCampaignOctree() : null;
		RvBoundingBox bb = new RvBoundingBox(getBoundingBox());
		if (octree == null || !bb.isValid())
			return Collections.emptyList();
		bb.enhance(neighborhood);
		List<IRvSpatialIndexingRecord> ret = new ArrayList<>();
		if (octree.getRoot() != null)
			octree.getRoot().walkDescendants(n -> {
				if (!n.getBoundingBox().intersects(bb))
					return false;
				((RvPointCloudOctreeNode) n).forAllPoints(rec -> {
					if (bb.contains(rec.getXD(), rec.getYD(), rec.getZD()))
						ret.add(rec);
				}, true);
				return true;
			});
		return ret;
	}

	/**
	 * Points sampling the surface of the item, about voxelSize apart, with coordinates rounded
	 * to coordPrecision; none for an item without a surface
	 */
	public List<IRvSpatialIndexingRecord> simulateToPointCloud(double voxelSize, double coordPrecision, Random randGen)
	{
		return new ArrayList<>();
	}

	/** A copy of this item, outside any group, with a new id */
	public RvDEItem duplicate()
	{
		try
		{
			RvDEItem copy = (RvDEItem) clone();
			copy.m_id = s_nextId.getAndIncrement();
			copy.m_metadata = new LinkedHashMap<>(m_metadata);
			copy.setParentGroup(null);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Fit statistics of the shape of the item against the points of the clouds around it; null
	 * for an item without a fitted shape
	 */
	public algo.detection.RvMeanSquareFitParameters computeFitResults(List<util.indexation.RvSpatialIndexingHelper> sihs,
			List<volman.RegionContainer> outsideTheseVolumes, boolean bFilteredWithMask, int mask)
	{
		return null;
	}

	/** Index of the selected vertex, -1 when none is (an item without vertices never has one) */
	public int selectedVertexIndex()
	{
		return -1;
	}

	public boolean allowsVertexInsertionOrDeletion()
	{
		return false;
	}

	public boolean canDeleteVertex()
	{
		return false;
	}

	/** Whether the operation (4: deletion) may change the item: not while it is locked */
	public boolean allowsOperation(byte operation)
	{
		return !isLocked();
	}

	/** Transient items are drawn but not part of the project */
	public Object getRelatedTransientData()
	{
		return null;
	}

	public Object getValue(IProperty prop)
	{
		if (prop instanceof ItemProperty p)
		{
			RvBoundingBox bb = getBoundingBox();
			if (!bb.isValid())
				return null;
			Points.Point3d c = bb.center();
			return p == ItemProperty.CENTER_X ? c.x : p == ItemProperty.CENTER_Y ? c.y : c.z;
		}
		return null;
	}

	public IProperty.EditableState isPropertyEditable(IProperty prop, Object context)
	{
		return isLocked() || isInRecycleBin() ? IProperty.EditableState.READ_ONLY : IProperty.EditableState.ENABLED;
	}

	public boolean setValue(IProperty prop, Object value, boolean bInformWorld)
	{
		return false;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
