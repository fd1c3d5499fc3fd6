package unnamed;

/** A reference to the group that a document or a node of a loaded tree stands for. */
public class DocumentRef {

	private final Group balance;

	public DocumentRef(Group balance) {
		this.balance = balance;
	}

	public Group getBalance() {
		return balance;
	}

	/** Places the items loaded below a reference, in place of its group. */
	public interface ItemHandler {
		void addItem(AudioSettings item, DocumentRef ref);

		/** Places an item a load read ({@link ResourceLoader#processEntry}): as {@link #addItem} does. */
		default void handle(AudioSettings item, DocumentRef ref, SkinDetector skins, boolean enableSMD, int count,
				java.io.File materials, java.util.Map<String, java.util.List<ZipResource>> resources) {
			addItem(item, ref);
		}
	}

	/** @return what places the items loaded below the reference; none: they go to its group */
	public ItemHandler getItemHandler() {
		return null;
	}

	/**
	 * Makes a group of the properties (its name: {@code name}, else the property "name"; {@code color} where given)
	 * below {@code parent}, else below the group of {@code parentRef}; {@code locked}: it can't be changed;
	 * {@code notify}: tells the program.
	 *
	 * @return the reference to the new group
	 */
	public static DocumentRef create(Group parent, PropertyMap properties, Application owner, String name, Object data,
			java.awt.Color color, DocumentRef parentRef, boolean locked, boolean notify) {
		Group group = new Group();
		if (properties != null)
			group.getProperties().putAll(properties);
		group.setName(name != null || properties == null ? name : properties.getString("name"));
		if (color != null)
			group.setColor(color);
		group.setLocked(locked);
		Group above = parent != null ? parent : parentRef != null ? parentRef.getBalance() : null;
		if (above != null) {
			above.add(group);
			if (notify)
				above.fireChange(ModelEvent.STRUCTURE_MODIFIED, false, null);
		}
		return new DocumentRef(group);
	}

	/** @return the group that owns the reference: the one it stands for */
	public Group getOwnerBalance() {
		return balance;
	}

	/** @return what tells the program of the changes below the reference */
	public Application getChangeSupport() {
		return Application.getInstance();
	}

	/**
	 * Follows the names down from this group, each to the sub-group of that name ({@code ignoreCase}: in any case),
	 * which is made where it is missing and {@code create}; blank names are passed over when {@code skipBlank}.
	 *
	 * @return the reference to the group the names lead to, this one for no names; null where one is missing and not
	 *         made
	 */
	public DocumentRef resolve(String[] names, boolean create, boolean ignoreCase, boolean skipBlank, boolean notify) {
		Group group = balance;
		for (String name : names) {
			if (skipBlank && (name == null || name.isBlank()))
				continue;
			Group child = group.getChildren().stream()
					.filter(g -> ignoreCase ? name.equalsIgnoreCase(g.getName()) : name.equals(g.getName())).findFirst()
					.orElse(null);
			if (child == null) {
				if (!create)
					return null;
				child = new Group();
				child.setName(name);
				group.add(child);
				if (notify)
					group.fireChange(ModelEvent.STRUCTURE_MODIFIED, false, null);
			}
			group = child;
		}
		return group == balance ? this : new DocumentRef(group);
	}
}
