package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler implements WindowFocusListener {
	
	final ObjectEditor view;
	private final Project3 session;
	
	WindowFocusHandler(final ObjectEditor view, final Project3 session) {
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
