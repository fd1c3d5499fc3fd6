package unnamed;

/** Makes the items the context menu of table rows asks for. */
public class ItemFactory {

	private ItemFactory() {
	}

	/**
	 * Gathers the items of the rows' documents (those of a group and the groups below it, or the item itself) in a new
	 * group of the open project's quick bin, where they can be worked on whatever group they come from.
	 * @return the new group, or null without an open project
	 */
	public static Group process(SubRowMarker rows) {
		App project = AppContext.getCurrentApp();
		if (project == null)
			return null;
		Group bin = project.getSession().getDefaultGroup();
		Group group = new Group();
		group.setName(rows.getModels().isEmpty() ? null : rows.getModels().get(0).getName());
		group.setCategory(bin.getCategory());
		for (Document2 model : rows.getModels()) {
			java.util.List<AudioSettings> items = Group.elementsOf(model);
			if (items != null)
				group.getItems().addAll(items);
		}
		bin.add(group);
		new Appearance2(bin.getAppearance()).setGroup(group);
		group.notifyChanged();
		return group;
	}

	/**
	 * Reads the item of an archive entry as {@link BalanceSaver} wrote it: the name of its kind, then a shape's state
	 * ({@link AbstractShapeObject#readLegacy}) or another item's name.
	 * @return the item
	 */
	public static AudioSettings create(ItemSource source) throws java.io.IOException, ReflectiveOperationException {
		EntryReader in = source.getModel().getReader();
		AudioSettings item = Class.forName(ItemFactory.class.getPackageName() + "." + in.readUTF())
				.asSubclass(AudioSettings.class).getDeclaredConstructor().newInstance();
		if (item instanceof AbstractShapeObject shape)
			shape.readLegacy(in, source.getPath(), source.getFileId());
		else
			item.setName(in.readUTF());
		return item;
	}
}
