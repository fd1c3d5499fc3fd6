/*
 * Shows a hand cursor while the pointer is over the component and the default cursor once it
 * leaves. A click asks the desktop to open the report's path with its default application.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

/** Opens the report's file when its path label is clicked. */
class PathClickListener extends MouseAdapter {

	final PathDialog owner;
	private final Report report;

	PathClickListener(PathDialog owner, Report report) {
		this.owner = owner;
		this.report = report;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		e.getComponent().setCursor(Cursor.getDefaultCursor());
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		try {
			// Desktop.open throws IllegalArgumentException when the file does not exist, and
			// IOException when no application can open it; these are logged, not shown.
			Desktop.getDesktop().open(report.getPath().toFile());
		} catch (IOException | UnsupportedOperationException | IllegalArgumentException ex) {
			AppLog.logger.error(AppLog.stackTrace(ex));
		}
	}
}
