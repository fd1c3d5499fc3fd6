package unnamed;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler implements WindowFocusListener {
	
	final Window view;
	private final Project3 session;
	
	/** Tells the editor tracker of the main window's controller when the given window has the focus. */
	WindowFocusHandler(final Window view) {
		this(view, AppContext4.getInstance().getController());
	}

	WindowFocusHandler(final Window view, final Project3 session) {
		this.view = view;
		this.session = session;
	}

	@Override
    public void windowLostFocus(final WindowEvent arg0) {
        session.getEditorTracker().editorUnfocused(view);
    }

	@Override
    public void windowGainedFocus(final WindowEvent arg0) {
        session.getEditorTracker().editorFocused(view);
    }
}
