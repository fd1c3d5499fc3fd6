package unnamed;

import geometry.Point32;

import java.util.Date;

/**
 * A survey point of a project, as {@link RowImporter} reads it from a row of a table: its document, position, groups,
 * import set and user key, with its other values as properties, placed in a group of the project.
 */
public class Row extends AudioSettings {

    private Application application;
    private App project;
    private Date created, modified;
    private String document, groups, userKey;
    private Point32 position;
    private Clipboard2 attribute;
    private Group target;

    public Row() {
    }

    /** A point of the project, which the program shows. */
    public Row(Application application, App project) {
        this.application = application;
        this.project = project;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setDocument(String document, boolean notify) {
        this.document = document;
    }

    public String getDocument() {
        return document;
    }

    /** Sets the position, taken relative to the origin when one is given. */
    public void setPosition(Point32 position, Point32 origin, boolean notify) {
        this.position = new Point32(position);
        if (origin != null) this.position.add(origin);
    }

    public Point32 getPosition() {
        return position;
    }

    public void setGroups(String groups, boolean notify, boolean merge) {
        this.groups = groups;
    }

    /** Sets the import set the point came with: a value with the type it is read as. */
    public void setAttribute(Clipboard2 attribute, boolean notify) {
        this.attribute = attribute;
    }

    public void setUserKey(String userKey, boolean notify, boolean unique) {
        this.userKey = userKey;
    }

    public String getUserKey() {
        return userKey;
    }

    public Object getProperty(String key) {
        return getProperties().get(key);
    }

    public void clearProperty(String key, boolean notify) {
        getProperties().remove(key);
    }

    /** Moves the point into the group (null: out of any), renamed when a name is given. */
    public void setTarget(Group group, String name) {
        if (target != null) target.getItems().remove(this);
        target = group;
        if (name != null) setName(name);
        if (group != null) group.getItems().add(this);
    }
}
