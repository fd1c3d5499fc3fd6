package unnamed;

import java.util.EnumMap;
import java.util.Map;

/**
 * The world of a project: its id and name, its fixed groups by kind and the group selected in it.
 */
public class Entity {

	private final int id;
	private final String name;
	private final Map<DocumentKind, Group> groups = new EnumMap<>(DocumentKind.class);
	private Group selection;

	public Entity(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** @return the fixed group of the given kind, made when first asked for */
	public Group getGroup(DocumentKind kind) {
		return groups.computeIfAbsent(kind, k -> {
			Group group = new Group();
			group.setName(k.getName());
			group.setCategory(k);
			new Appearance2(null).setGroup(group);
			return group;
		});
	}

	/** @return the document the tool windows show: the group of the tag elements */
	public Document2 getDocumentModel() {
		return getGroup(DocumentKind.TagElements);
	}

	/** Makes a group under the group of the kind {@code kindId}, with its settings and the node it is shown at. */
	public Group createGroup(int kindId, String name, long id, PropertyMap settings) {
		Group parent = getGroup(DocumentKind.values()[kindId]);
		Group group = new Group();
		group.setId(id);
		group.setName(name);
		group.setCategory(parent.getCategory());
		group.getProperties().putAll(settings);
		parent.add(group);
		new Appearance2(parent.getAppearance()).setGroup(group);
		return group;
	}

	/** @return the group new items go to */
	public Group getDefaultGroup() {
		return getGroup(DocumentKind.NULL);
	}

	/** @return the selected group; without one, the default group if asked for, else null */
	public Group getSelection(boolean orDefault) {
		return selection == null && orDefault ? getDefaultGroup() : selection;
	}

	/** Selects the given group (null: none). */
	public void setSelection(Group group, boolean notify) {
		selection = group;
	}
}
