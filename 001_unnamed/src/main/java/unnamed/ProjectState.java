package unnamed;

/** A project as the views hold it: the source selected in it and the event bus it tells the views by. */
public class ProjectState {

	private final Application eventBus;
	private ExportSource selected;
	/** The sphere a point load keeps the points inside of. */
	public Route bounds;
	/** The element of the last load's hit, and the number of points it loaded. */
	public ElementBuilder hit;
	public int hitCount;

	public ProjectState(Application eventBus) {
		this.eventBus = eventBus;
	}

	/** @return the site view that shows the selected source, or null */
	public SiteLayer getCurrentSite() {
		for (Bundle bundle : bundles())
			if (bundle.getZoomablePanel() != null && bundle.getZoomablePanel().getCanvas().getExportSource() == selected)
				return bundle.getZoomablePanel().getCanvas();
		return null;
	}

	/** @return the site view under the mouse, or null */
	public SiteLayer getActiveSite() {
		for (Bundle bundle : bundles())
			if (bundle.hovered && bundle.getZoomablePanel() != null)
				return bundle.getZoomablePanel().getCanvas();
		return null;
	}

	private java.util.List<Bundle> bundles() {
		return eventBus == null ? java.util.List.of() : eventBus.getBundles(ViewMode2.ALL);
	}

	public Application getEventBus() {
		return eventBus;
	}

	/** @return the selected source, or null */
	public ExportSource getSelected() {
		return selected;
	}

	/** Selects the given source; with {@code locate} the views are asked to show it. */
	public void openSource(ExportSource source, Object view, Object options, boolean locate) {
		selected = source;
		if (locate && source != null && eventBus != null)
			eventBus.post(EventType.LOCATE, source);
	}
}
