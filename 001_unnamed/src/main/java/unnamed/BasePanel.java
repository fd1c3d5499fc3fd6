package unnamed;

import javax.swing.JToolBar;

/**
 * Base of the tool bars: a subclass builds its buttons in {@link #initialize()} (or {@link #initComponents()}) with
 * the icon folder and size of the bar, and shows or hides them in {@link #updateVisibility()}.
 */
public abstract class BasePanel extends JToolBar {

	private static final long serialVersionUID = 1L;
	private static final int DEFAULT_ICON_SIZE = 24;

	private final AppContext4 context;
	private final int iconSize;

	protected BasePanel(AppMode mode, int iconSize) {
		this((AppContext4) null, iconSize);
	}

	protected BasePanel(AppContext appContext, int iconSize) {
		this((AppContext4) null, iconSize);
	}

	protected BasePanel(AppContext4 context, int iconSize) {
		this.context = context;
		this.iconSize = iconSize > 0 ? iconSize : DEFAULT_ICON_SIZE;
		setFloatable(false);
	}

	/** Builds the bar's buttons. */
	public boolean initialize() {
		return true;
	}

	/** Builds the bar's buttons. */
	public boolean initComponents() {
		return initialize();
	}

	/** Shows the buttons that the program's features allow. */
	public boolean updateVisibility() {
		return true;
	}

	public AppContext4 getContext() {
		return context;
	}

	/** @return the editor of the 3D view, whose tools the bar's buttons choose */
	protected Editor getEditor() {
		return Application.getInstance().getEditor();
	}

	/** Folder of the bar's icons, below the program's icon folder: the icon size. */
	protected String getButtonContext() {
		return String.valueOf(iconSize);
	}

	protected String getButtonGroup() {
		return getButtonContext();
	}

	protected String buttonText() {
		return getButtonContext();
	}

	public int getIconSize() {
		return iconSize;
	}

	protected int getButtonSize() {
		return iconSize;
	}

	protected int buttonIcon() {
		return iconSize;
	}

	/** Lays the bar out again after buttons were shown or hidden. */
	protected void refreshButtons() {
		revalidate();
		repaint();
	}

	/** @return where the bar hands the selections it makes: the program's views */
	protected SelectionBus selectionHandler() {
		return Application.getGlobal();
	}

	/** Gate of the bar's build steps: null, the normal flow (bounds checked, early returns taken). */
	public static String getFlowFlag() {
		return null;
	}
}
