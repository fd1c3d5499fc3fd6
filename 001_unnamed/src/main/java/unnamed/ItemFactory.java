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
}
