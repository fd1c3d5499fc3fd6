package unnamed;

/** Name and tool tip of a tab built by {@link TabPanelHelper}. */
public interface PanelInfo {
	String getName();

	String getToolTip();
}
