package unnamed;

import java.awt.Component;
import java.nio.file.Path;

import javax.swing.JOptionPane;

/** Hands on a file a tool has written: logs it and, when asked and there is a message, tells the user. */
public final class OutputFiles {

	private OutputFiles() {
	}

	public static void handle(Path file, boolean notify, String message, Component parent) {
		AppLog.logger.info("Written: " + file);
		if (notify && message != null && !message.isEmpty())
			JOptionPane.showMessageDialog(parent, message + "\n" + file);
	}
}
