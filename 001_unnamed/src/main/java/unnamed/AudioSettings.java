package unnamed;

import geometry.Matrix4;
import geometry.Transform;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Objects;

/**
 * An item of a group of the project, shown by the views and changed as one item: besides its name and properties,
 * the values its record row keeps (who made it and when, where it is shown, its comments, link and data).
 */
public class AudioSettings extends Document2 implements ChangeEvent2 {

	/** A flag of the items that GameOptions keeps in its options file. */
	public static boolean enabled;

	/** Whether the shapes draw their outlines in the views. */
	public static boolean showOutlines = true;

	private long id, groupId;
	private int classId, creatorId;
	private double numericValue;
	private final Date dateCreation = new Date();
	private Date dateLastModified;
	private String creatorName, comments, hyperlink, attachedFile, specificData, srcLocatorName, siteNodePath;
	private boolean displayedIn3D = true, displayedInTopView = true, displayedInPovView = true,
			displayedByDefault = true, pickingContributor = true, allowCommentEditing = true;
	private final MetadataWriter metadata = new MetadataWriter();
	private boolean highlighted, marked;
	private Document2 marker;

	public long getId() { return id; }
	public long getGroupId() { return groupId; }
	public int getClassId() { return classId; }
	/** @return the id of the item's type: its class id */
	public int getTypeId() { return classId; }
	/** @return the name a load's report gives the items of that type id */
	public static String typeName(int typeId) { return "#" + typeId; }
	/** @return the id of the group the item was read for: its group id */
	public long getClusterId() { return groupId; }
	/** @return the count of the item's points */
	public int getCount() { return getPointCount(); }
	/** @return whether a load took a whole item: one with a name */
	public boolean isValid() { return getName() != null; }
	/** Moves the item by the matrix. */
	public void transform(Matrix4 matrix) { applyTransform(new org.jogamp.vecmath.Matrix4d(matrix), getProperties(), false, false, true); }
	/** Sets a property of the item; notify: tells the program. */
	public void setProperty(String key, Object value, boolean notify) {
		getProperties().put(key, value);
		if (notify) notifyChanged();
	}
	/** Ends the item's load: it holds no change yet. */
	public void finish() { modified = false; }
	public int getCreatorId() { return creatorId; }
	public String getCreatorName() { return creatorName; }
	public Date getDateCreation() { return dateCreation; }
	/** @return when the item was last changed, or null when it never was */
	public Date getDateLastModified() { return dateLastModified; }
	public double getNumericValue() { return numericValue; }
	public String getComments() { return comments; }
	public String getHyperlink() { return hyperlink; }
	public String getAttachedFile() { return attachedFile; }
	public String getSpecificData() { return specificData; }
	public String getSrcLocatorName() { return srcLocatorName; }
	public String getSiteNodePath() { return siteNodePath; }
	public boolean isDisplayedIn3D() { return displayedIn3D; }
	public boolean isDisplayedInTopView() { return displayedInTopView; }
	public boolean isDisplayedInPovView() { return displayedInPovView; }
	public boolean isDisplayedByDefault() { return displayedByDefault; }
	public boolean isPickingContributor() { return pickingContributor; }
	public boolean isAllowCommentEditing() { return allowCommentEditing; }
	public MetadataWriter getMetadata() { return metadata; }

	/** @return the layer the exports put the item in: its kind, so that one file holds the items of one kind */
	public String getLayerName() { return getClass().getSimpleName(); }

	private int userDefinedCount;
	private int[] tableConfig;
	private boolean modified;

	public int getPointCount() { return getEntries().size(); }
	public ItemEntry getPoint(int index) { return getEntries().get(index); }
	public void setPoint(int index, ItemEntry point) { getEntries().set(index, point); }
	public void addPoint(ItemEntry point) { getEntries().add(point); }
	/** @return whether the item's points may be changed: not when it is locked */
	public boolean isEditable() { return !isLocked(); }
	/** @return whether the point of the row may be deleted: a new one or one the user may change, of an editable item */
	public AccessState getDeleteState(int row) {
		return isEditable() && row >= 0 && (row >= getPointCount() || getPoint(row).isEditable()) ? AccessState.ENABLED : AccessState.DISABLED;
	}
	public int getUserDefinedCount() { return userDefinedCount; }
	public void setUserDefinedCount(int count) { userDefinedCount = count; }
	/** @return the column widths of the item's point table, or null */
	public int[] getTableConfig() { return tableConfig; }
	public void applyTableSettings(int[] widths, boolean modify) { tableConfig = widths; if (modify) modified = true; }
	public boolean isModified() { return modified; }
	public void setModified(boolean modified) { this.modified = modified; }

	/** @return the name the exports give an unnamed item, by its number */
	public static String defaultName(int index) { return "Item " + index; }

	/** Whether the item's kind is exported to a data file (its values in columns), and to a text file. */
	public boolean hasLayerFile() { return true; }

	public boolean hasTextFile() { return true; }

	/** @return the columns of the item's line in its data file */
	public String[] getColumnNames() { return new String[] { "id", "name", "value", "comments" }; }

	/** Writes the item's line of its data file. */
	public void writeLayer(BufferedWriter writer) throws IOException {
		writer.write(id + "\t" + getName() + "\t" + numericValue + "\t" + Objects.toString(comments, "") + "\n");
	}

	/** Writes the item's line of its text file. */
	public void writeText(BufferedWriter writer) throws IOException {
		writer.write(getName() + ";" + numericValue + ";" + Objects.toString(comments, "") + "\n");
	}

	/** Writes the item's name and where it stands, after the transform when one is given. */
	public void export(ExportStream stream, Transform transform) {
		Matrix4 placement = getMatrix(getProperties());
		Transform placed = transform == null ? MatrixFactory.compose(placement) : MatrixFactory.compose(transform, placement);
		stream.println(getName() + "\t" + placed.m03 + "\t" + placed.m13 + "\t" + placed.m23);
	}

	/** @return whether effects leave the item alone: it is locked */
	public boolean isDisabled() { return isLocked(); }

	/** Shows or hides the item in the view (ALL: in the point-of-view images, the top view and 3D). */
	public void setDisplayed(ViewMode2 view, boolean visible) {
		if (view == ViewMode2.POV || view == ViewMode2.ALL) displayedInPovView = visible;
		if (view == ViewMode2.TOP_VIEW || view == ViewMode2.ALL) displayedInTopView = visible;
		if (view == ViewMode2.VIEW3D || view == ViewMode2.ALL) displayedIn3D = visible;
	}

	/** @return whether the item is drawn in the point-of-view images */
	public boolean isDrawn() { return displayedInPovView; }
	public boolean isDrawnIn3D() { return displayedIn3D; }
	/** @return whether the item is drawn in the top view */
	public boolean isDrawnInMap() { return displayedInTopView; }

	/** Shows or hides the item in the point-of-view images; notify: tells the program. */
	public void setDrawn(boolean drawn, boolean notify) { show(ViewMode2.POV, drawn, notify); }
	public void setDrawnIn3D(boolean drawn, boolean notify) { show(ViewMode2.VIEW3D, drawn, notify); }
	public void setDrawnInMap(boolean drawn, boolean notify) { show(ViewMode2.TOP_VIEW, drawn, notify); }

	private void show(ViewMode2 view, boolean visible, boolean notify) {
		setDisplayed(view, visible);
		if (notify) notifyChanged();
	}

	public boolean isHighlighted() { return highlighted; }
	public boolean isMarked() { return marked; }

	/** Highlights the item in the views, or no longer; notify: tells the program. */
	public void setHighlighted(boolean highlighted, boolean notify, boolean touch) {
		this.highlighted = highlighted;
		if (touch) modified = true;
		if (notify) notifyChanged();
	}

	/** Marks the item with its marker, or no longer; notify: tells the program. */
	public void setMarked(boolean marked, boolean notify, boolean touch) {
		this.marked = marked;
		if (touch) modified = true;
		if (notify) notifyChanged();
	}

	/** Sets the marker the item is highlighted or marked with, by its name (null: none). */
	public void setMarkerName(String name) {
		marker = null;
		if (name != null) {
			marker = new Document2();
			marker.setName(name);
		}
	}

	/** @return the marker the item is highlighted or marked with, or null */
	public Document2 getMarker() { return marker; }

	/** @return whether the item is left out of the effects: it is not shown in 3D */
	public boolean isExcluded() { return !displayedIn3D; }

	/**
	 * Applies an effect of {@code ms} milliseconds that takes the item from the start state to the end state (from the
	 * end to the start when {@code reverse}): the item keeps the state it reaches under "effect" and the time under
	 * "effectTime".
	 */
	public void applyEffect(float ms, double start, double end, BackgroundTask context, double progress, boolean reverse) {
		getProperties().put("effect", reverse ? start : end);
		getProperties().put("effectTime", ms);
		setModified(true);
	}

	/** @return the project the item is in: the open one */
	public App getApp() { return AppContext.getCurrentApp(); }

	/** @return the bounds of the item: the point where it stands */
	public ElementBuilder getBuilder() {
		Matrix4 placement = getMatrix(getProperties());
		ElementBuilder bounds = new ElementBuilder();
		bounds.add(placement.m03, placement.m13, placement.m23);
		return bounds;
	}

	/** @return where the item's menu actions go: the running program */
	public Application getEventBus() { return Application.getInstance(); }

	/** @return the item's name, after its kind when asked for the full text */
	public String getDisplayText(boolean full) { return full ? getLayerName() + " " + getName() : getName(); }

	/** @return the progress the item's properties keep under "progress" (0 to 1), or -1 when they keep none */
	public double getProgressRatio() { return ratio("progress"); }

	/** @return the item's share under "share" (0 to 1), or -1 */
	public double getShareRatio() { return ratio("share"); }

	/** @return the item's completion under "completion" (0 to 1), or -1 */
	public double getCompletionRatio() { return ratio("completion"); }

	private double ratio(String key) { return getProperties().getDouble(key, -1); }

	/** @return whether a tool window can show the item: it has properties */
	public boolean isToolAvailable() { return !getProperties().isEmpty(); }

	/** @return the value of the item's property of that name, or an empty text */
	public Object invoke(String key, String... params) { return getProperties().getString(key, ""); }

	/** @return the item this one is related to: the one its properties name under "related", or null */
	public AudioSettings getRelated() {
		Object related = getProperties().get("related");
		return related instanceof AudioSettings ? (AudioSettings) related : null;
	}
}
