package unnamed;

/**
 * Applies the named display flags that the tables configuration holds under "layout.NAME".
 */
public final class LayoutEditor {

	private static final LayoutEditor instance = new LayoutEditor();

	private LayoutEditor() {
	}

	public static LayoutEditor getInstance() {
		return instance;
	}

	/**
	 * @return the display flag stored under the name, or null
	 */
	public String lookup(String name) {
		return ConfigLoader.settings.getString("layout." + name);
	}

	/**
	 * Gives the main window's controller the display flag.
	 */
	public void apply(String flag) {
		MainFrame frame = MainFrame.getInstance();
		if (flag != null && frame != null) {
			frame.getController().setFlag(flag);
		}
	}
}
