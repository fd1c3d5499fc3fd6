package unnamed;

/** Has the 3D view of a results window draw again when the program's view or the hovered item changes. */
class SelectionListener implements SelectionChangeListener {

	private final SelectionModel viewer;

	SelectionListener(SelectionModel viewer) {
		this.viewer = viewer;
	}

	@Override
	public void onChange(SelectionChange event) {
		if (event.getKind() == ChangeKind.VIEW_CHANGED || event.getKind() == ChangeKind.HOVER_CHANGED)
			viewer.updateView();
	}
}
