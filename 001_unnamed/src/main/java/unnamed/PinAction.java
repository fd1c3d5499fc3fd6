package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Keeps the detection-results window above the others, or lets it go behind them again. */
class PinAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final MainWindow4 window;

	PinAction(MainWindow4 window, String name) {
		super(name);
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.setAlwaysOnTop(!window.isAlwaysOnTop());
		window.alwaysOnTopToggle.setSelected(window.isAlwaysOnTop());
	}
}
