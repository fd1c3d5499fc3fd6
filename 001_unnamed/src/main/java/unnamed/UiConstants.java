package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/** The window's notice area: shows notices and the dialogs of running jobs over the window, one popup at a time. */
class UiConstants extends JPanel {
	private static final long serialVersionUID = 1L;
	static final Dimension maxMessageSize = new Dimension(400, 200);
	private static UiConstants instance;
	JPopupMenu activePopup;
	private Component parent;
	private AppContext3 model;

	static synchronized UiConstants getInstance() {
		if (instance == null) instance = new UiConstants();
		return instance;
	}

	void setParent(Component parent) {
		this.parent = parent;
	}

	void setModel(AppContext3 model) {
		this.model = model;
	}

	JComponent getComponent() {
		return this;
	}

	void showDialog(Dialog dialog) {
		dialog.setLocationRelativeTo(parent != null ? parent : this);
		dialog.setVisible(true);
	}

	void hideDialog(Dialog dialog) {
		dialog.setVisible(false);
		dialog.dispose();
	}
}
