package unnamed;

import java.util.Date;

/**
 * An item of a group of the project, shown by the views and changed as one item: besides its name and properties,
 * the values its record row keeps (who made it and when, where it is shown, its comments, link and data).
 */
public class AudioSettings extends Document2 implements ChangeEvent2 {

	private long id, groupId;
	private int classId, creatorId;
	private double numericValue;
	private final Date dateCreation = new Date();
	private Date dateLastModified;
	private String creatorName, comments, hyperlink, attachedFile, specificData, srcLocatorName, siteNodePath;
	private boolean displayedIn3D = true, displayedInTopView = true, displayedInPovView = true,
			displayedByDefault = true, pickingContributor = true, allowCommentEditing = true;
	private final MetadataWriter metadata = new MetadataWriter();

	public long getId() { return id; }
	public long getGroupId() { return groupId; }
	public int getClassId() { return classId; }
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
}
