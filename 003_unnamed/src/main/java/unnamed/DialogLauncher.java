package unnamed;

/** Shows the point edit dialog on an item with one point of each kind, as the dialog's own main does. */
class DialogLauncher implements Runnable {

	@Override
	public void run() {
		AudioSettings item = new AudioSettings();
		item.addPoint(new ItemEntry(ObjectType.STRUCTURE, "A", 1L, 0, 0, 0, false, "", true));
		item.addPoint(new ItemEntry(ObjectType.USER_DEFINED, "B", 2L, 1, 2, 3, true, "", true));
		PointEditDialog dialog = new PointEditDialog(item, null);
		dialog.setVisible(true);
	}
}
