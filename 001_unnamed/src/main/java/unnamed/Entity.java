package unnamed;

import geometry.Transform;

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
	private ExportSource source;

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

	/** @return the placement of the fixed group of the kind */
	public Transform getTransform(DocumentKind kind) {
		return MatrixFactory.compose(getGroup(kind).getMatrix());
	}

	/** @return the time, a time not set (negative) counted as 0 */
	public static long normalizeTime(long time) {
		return Math.max(0, time);
	}

	/** @return whether the group stands: it is not null */
	public static boolean isValid(Group group) {
		return group != null;
	}

	/** @return the group new items go to */
	public Group getDefaultGroup() {
		return getGroup(DocumentKind.NULL);
	}

	/** @return the group of the world that holds the item, or null */
	public Group groupOf(AudioSettings item) {
		java.util.List<Group> holders = new java.util.ArrayList<>();
		groups.values().forEach(top -> top.forEachGroup(group -> {
			if (group.getItems().contains(item))
				holders.add(group);
		}));
		return holders.isEmpty() ? null : holders.get(0);
	}

	/** @return the selected group; without one, the default group if asked for, else null */
	public Group getSelection(boolean orDefault) {
		return selection == null && orDefault ? getDefaultGroup() : selection;
	}

	/** Selects the given group (null: none). */
	public void setSelection(Group group, boolean notify) {
		selection = group;
	}

	/** @return the source of the world's items, made when first asked for: it bears the world's name */
	public ExportSource getSource() {
		if (source == null)
			source = new ExportSource(name);
		return source;
	}

	/** @return the property key under which an item names the item it was made from */
	public static String defaultKey() {
		return "source";
	}

	/** @return the scene node of an item: a group of the item's id and name holding it, shown below the given node; its bounds are the item's */
	public static Group create(AudioSettings item, Appearance2 parent, ElementBuilder bounds) {
		Group node = sceneNode(item.getId(), item.getName(), parent);
		node.getItems().add(item);
		return node;
	}

	/**
	 * @return the scene node of the group shown at {@code source}: a group of its id and name, shown below the given
	 *         node, holding its items ({@code nested}: and those of its sub-groups) that pass the filter (null: all);
	 *         its bounds are theirs
	 */
	public static Group create(Appearance2 source, Appearance2 parent, boolean nested, ElementBuilder bounds, boolean shown,
			java.util.function.Predicate<AudioSettings> filter) {
		Group group = source.getGroup();
		Group node = sceneNode(group.getId(), group.getName(), parent);
		java.util.function.Consumer<Group> take = g -> g.getItems().stream().filter(item -> filter == null || filter.test(item))
				.forEach(node.getItems()::add);
		if (nested)
			source.forEachGroup(take);
		else
			take.accept(group);
		if (shown)
			node.show();
		return node;
	}

	private static Group sceneNode(long id, String name, Appearance2 parent) {
		Group node = new Group();
		node.setId(id);
		node.setName(name);
		new Appearance2(parent).setGroup(node);
		return node;
	}
}
