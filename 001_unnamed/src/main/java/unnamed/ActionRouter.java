package unnamed;

/** The program's tool configuration (such as the creation buttons' lists), by key. */
public class ActionRouter extends PropertyMap {

	private static final long serialVersionUID = 1L;
	private static final ActionRouter INSTANCE = new ActionRouter();

	public static ActionRouter getInstance() {
		return INSTANCE;
	}

	private static Editor editor() {
		return Application.getInstance().getEditor();
	}

	/** Fits the view to the scene, or lets the fit go. */
	public static void onFit() {
		editor().toggleViewTool(Editor.ViewTool.FIT);
	}

	public static void onZoom() {
		editor().toggleViewTool(Editor.ViewTool.ZOOM);
	}

	public static void onCrop() {
		editor().toggleViewTool(Editor.ViewTool.CROP);
	}

	public static void onGrid() {
		editor().toggleViewTool(Editor.ViewTool.GRID);
	}

	/** Mirrors the view, or shows it the right way again. */
	public static void onMirror() {
		Settings2 settings = Settings2.getInstance();
		settings.setMirrored(!settings.isMirrored());
		editor().getStateListeners().notifyListeners();
	}

	/** Makes moving the transform tool, or lets it go. */
	public static void onTranslate() {
		toggleTool(ToolMode.TRANSLATE);
	}

	public static void onRotate() {
		toggleTool(ToolMode.ROTATE);
	}

	private static void toggleTool(ToolMode mode) {
		Settings2 settings = Settings2.getInstance();
		settings.toolMode = settings.toolMode == mode ? ToolMode.DEFAULT : mode;
		editor().getStateListeners().notifyListeners();
	}
}
