package object.obj3d.points;

import app.appstate.RvAppState;
import app.appstate.RvEditContextManager;
import app.appstate.RvSelectionManager;
import app.deitem.RvDEItem;
import app.deitem.WriteBinaryParameters;
import app.project.RvProject;
import app.site.RvSiteStructure;

import io.obj.RvWriterOBJ;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;

import pov.RvLocator;

import properties.IProperty;

import tuples.Matrices;
import tuples.Points;
import tuples.Vectors;

import ui.edition.RvEditMode;

import util.components.BubbleEntry;
import util.components.RvPopupContent;
import util.gen.RvBoundingBox;
import util.gen.RvUtil;

import view.gen.RvCanvas3D;
import view.gen.RvDEItemShapeManager;
import view.gen.RvPanelActionHelper;

/**
 * An item made of one point (its centre, in the data coordinates of its project), placed on a
 * point of the cloud, possibly seen from a station (its locator). Subclasses give its shape, its
 * description and its binary form.
 */
public abstract class RvPointBaseItem extends RvDEItem
{
	/** Name of the station the point was placed from, "" for none */
	protected String m_srcLocatorName = "";
	protected boolean m_isValid = true;
	/** Box in the frame of the item, and in data coordinates */
	protected RvBoundingBox m_innerBB = new RvBoundingBox(), m_BB = new RvBoundingBox();
	/** Archive of the files of a transient item */
	protected Path m_textureRootPath;
	private final Points.Point3f m_center = new Points.Point3f();
	private Matrices.Mat4d m_matTransformation;
	private Date m_dateModified;
	private long m_itemGroupId;
	private boolean m_bPointLike, m_bPickable, m_bPickableHR;

	protected RvPointBaseItem()
	{
		this(null, null);
	}

	protected RvPointBaseItem(RvAppState appState, RvProject project)
	{
		super(appState, project);
	}

	public void setProject(RvAppState appState, RvProject project)
	{
		m_appState = appState;
		m_project = project;
	}

	public void setItemGroupId_insideCurrentProject(long id, boolean bFireEvents)
	{
		m_itemGroupId = id;
		if (bFireEvents)
			fireEventSpecificDataModified(false);
	}

	/** Whether it is drawn as a point of fixed size (radiusWhenPointLike) */
	public void setPointLike(boolean bPointLike)
	{
		m_bPointLike = bPointLike;
	}

	/** Whether picking in the views finds it (in the fast and in the high resolution pickings) */
	public void setPickingContributor(boolean bPickable, boolean bPickableHR)
	{
		m_bPickable = bPickable;
		m_bPickableHR = bPickableHR;
	}

	public boolean isPickable()
	{
		return m_bPickable;
	}

	public Points.Point3f getCenter()
	{
		return new Points.Point3f(m_center);
	}

	/** Sets the centre (data coordinates); with bRecalculate, the derived fields and the views follow */
	public void setCenter_raw(Points.Point3f p, boolean bRecalculate)
	{
		m_center.set(p);
		if (bRecalculate)
		{
			calculateInnerFields();
			fireEventSpecificDataModified(false);
		}
	}

	/** Sets the centre to p (data coordinates), placed from locator (null for none) */
	public void setPosition_raw(Points.Point3d p, RvLocator locator, boolean bRecalculate)
	{
		if (locator != null)
			m_srcLocatorName = locator.name();
		setCenter_raw(new Points.Point3f(p), bRecalculate);
	}

	/** Moves its vertex i (its only one) to toThisPosition (data coordinates) */
	public void moveVertex(RvEditContextManager editContextManager, RvCanvas3D canvas, Points.Point3d toThisPosition, int i, RvLocator locator,
			boolean bRecalculateShape)
	{
		setPosition_raw(toThisPosition, locator, bRecalculateShape);
	}

	/** A point is placed on a point of the cloud, whatever the edition */
	public boolean currentStateRequiresAPointOfTheCloud(RvEditContextManager editContextManager, RvCanvas3D canvas)
	{
		return true;
	}

	/** The translation to its centre */
	public Matrices.Mat4d getTransformationMatrix()
	{
		Matrices.Mat4d m = new Matrices.Mat4d();
		m.setIdentity();
		m.setTranslation(new Vectors.Vector3d(m_center));
		return m;
	}

	public void setTransformationMatrix_DUM(Matrices.Mat4d mat)
	{
		m_matTransformation = mat;
	}

	@Override
	public RvBoundingBox getBoundingBox()
	{
		return new RvBoundingBox(m_BB);
	}

	/** Items are found through their group: there is no octree of the items to update */
	protected void updateModelOctreeLink()
	{
	}

	public void setFullyCreated(boolean bFullyCreated)
	{
		m_bFullyCreated = bFullyCreated;
	}

	public void setDateLastModified_DUM(Date date)
	{
		m_dateModified = date;
	}

	public void setDateModified(Date date, boolean bFireEvents)
	{
		m_dateModified = date;
		if (bFireEvents)
			fireEventSpecificDataModified(false);
	}

	public boolean belongsToCurrentSelection()
	{
		return RvSelectionManager.getSelectedItem() == this;
	}

	public boolean isSelected()
	{
		return belongsToCurrentSelection();
	}

	/** The views of the program do not hover items */
	public boolean isHoveredOrBelongsToHoveredAssembly()
	{
		return false;
	}

	/** The colour of its drawing in the views in that status */
	public Color paramDraw2D(RvAppState.ElementStatus status)
	{
		return status == RvAppState.ElementStatus.SELECTED ? Color.ORANGE : Color.WHITE;
	}

	public RvSiteStructure getRelatedSiteStructure()
	{
		return m_project != null ? m_project.getRelatedSiteStructure() : null;
	}

	public IProperty.EditableState enabledUnlessInRecycleBin()
	{
		return isInRecycleBin() ? IProperty.EditableState.READ_ONLY : IProperty.EditableState.ENABLED;
	}

	public Path getTextureRootPath()
	{
		return m_textureRootPath;
	}

	/** Name of the folder of its attached files: its id, as under the folder of the project's data */
	public String attachedFileName()
	{
		return Long.toString(id());
	}

	/** Its shape in the Java3D scene of a view: a group that subclasses fill */
	public RvDEItemShapeManager createAndFillShapeManager(RvCanvas3D canvas, Object referenceElement)
	{
		return new RvDEItemShapeManager(new BranchGroup(), null);
	}

	/** Draws over the view: a point item adds nothing to what subclasses draw */
	public void drawOverlay(RvCanvas3D canvas, Graphics2D draw)
	{
	}

	public Map<IProperty, String> getHeadersCSV()
	{
		return new LinkedHashMap<>();
	}

	public Map<IProperty, String> getValuesAsMapStrings()
	{
		return new LinkedHashMap<>();
	}

	protected void addCenterToLineCSV(Map<IProperty, String> values)
	{
		values.put(ItemProperty.CENTER_X, RvUtil.getStringScalar(m_center.x, 3));
		values.put(ItemProperty.CENTER_Y, RvUtil.getStringScalar(m_center.y, 3));
		values.put(ItemProperty.CENTER_Z, RvUtil.getStringScalar(m_center.z, 3));
	}

	@Override
	public boolean setValue(IProperty prop, Object value, boolean bInformWorld)
	{
		return setValueDirect(prop, value, bInformWorld);
	}

	public boolean setValueDirect(IProperty prop, Object value, boolean bFireEvents)
	{
		return super.setValue(prop, value, bFireEvents);
	}

	/** Adds its name to the popup shown over it */
	public boolean addPopupContent(RvPopupContent popupContent)
	{
		return popupContent.addContent(new BubbleEntry(this, getName(), null, true));
	}

	public abstract double radiusWhenPointLike();

	public abstract boolean updateAppearance(RvDEItemShapeManager mgrShapeBG);

	public abstract boolean updateShapeManager(RvDEItemShapeManager mgrShapeBG, int actionMask);

	public abstract void instantiateInnerFieldsWithThisDescription(List<String> lines, RvSiteStructure siteStructure);

	public abstract List<String> getMyInnerDescription();

	public abstract void resumeGhostMode();

	/** Follows the mouse while the item is created or edited; returns whether that needs a point of the cloud */
	public abstract boolean updateStructure(boolean bClicked, RvCanvas3D srcCanvas, RvPanelActionHelper.RvPanelMouseEvent me, int mousePosPivotX,
			int mousePosPivotY, Points.Point3d clickedPoint, boolean bIsAPointOfTheCloud, boolean bSetGhostMode);

	public abstract void setInsertVertexMode(boolean val);

	public abstract void write3D(RvWriterOBJ writer, Matrices.Mat4d matDataToCS);

	public abstract String type();

	public abstract int nbPoints3DHR();

	public abstract int nbTriangles3DHR();

	public abstract int nbPoints3DInShape();

	public abstract int nbTriangles3DInShape();

	public abstract int classId();

	public abstract RvEditMode.ActionType[] getStandardActionTypes();

	public abstract float getManipulatorSize();

	public abstract void writeBinarySpecificData(WriteBinaryParameters params);

	/** @return false when the stream does not hold its data */
	public abstract boolean readBinarySpecificData(DataInputStream dis, String versionId, String format);
}
