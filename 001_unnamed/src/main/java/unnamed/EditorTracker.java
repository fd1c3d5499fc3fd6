package unnamed;

import java.awt.Window;

/**
 * Follows which editor window of the project has the focus (001 FocusHandler, WindowFocusHandler report it).
 */
public class EditorTracker {

	private Window focused;

	public void editorFocused(Window editor) {
		focused = editor;
	}

	public void editorUnfocused(Window editor) {
		if (focused == editor) {
			focused = null;
		}
	}
}
