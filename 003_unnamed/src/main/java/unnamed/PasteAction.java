/*
 * Pastes the clipboard's text into the table on the open tab, one added item per line, through the
 * frame's controller.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

/**
 * Adds the lines of the clipboard as items of the table of the open tab.
 */
public class PasteAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public PasteAction(MainFrame frame, String name, MainFrame owner) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ProjectTable table = frame.getController().getVisibleTable(frame.getTabbedPane());
		try {
			String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			if (table != null) {
				// \R matches any line break, so "a\r\nb" gives two items, a and b.
				frame.getController().addItems(table.getSource(), text.split("\\R"));
			}
		} catch (UnsupportedFlavorException | IOException ex) {
			// When the clipboard holds no text or cannot be read, nothing is added and the cause
			// is only logged.
			AppLog.logger.debug(AppLog.stackTraceOf(ex));
		}
	}
}
