package unnamed;

import geometry.Transform;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.swing.JFileChooser;

/** Exports what a source of the project holds to a file that the user picks. */
public class ExportActions {

	private ExportActions() {
	}

	/** Asks for a file of the type (the title: the tool tip of the button) and writes the source's items to it. */
	public static void exportToFile(FileType type, ExportSource source, Messages title) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title.toString());
		chooser.setSelectedFile(new File(source.getLabel() + "." + type.name().toLowerCase()));
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			writeCsv(source, chooser.getSelectedFile());
		} catch (IOException e) {
			AppLog.LOGGER.error(chooser.getSelectedFile() + ": " + e.getMessage());
		}
	}

	/**
	 * @return the placement of an imported file: its coordinates scaled by the factor (of its unit), taken from the
	 *         coordinate system to the project's frame
	 */
	public static Transform buildReport(ExportFormat type, Path file, FileFormat format, double factor,
			ConfigKey target) {
		Transform t = new Transform();
		t.setIdentity();
		t.setScale(factor);
		if (format != null && format.getConfig() != null)
			t.mul(format.getConfig().getTransform(false), t);
		t.mul(target.getTransform(true), t);
		return t;
	}

	/** Writes a line per item of the source: its name and its file, separated by a semicolon. */
	static void writeCsv(ExportSource source, File file) throws IOException {
		try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
			for (ImageItem item : source.getItems())
				out.println(item.getName() + ";" + (item.getPath() == null ? "" : item.getPath()));
		}
	}
}
