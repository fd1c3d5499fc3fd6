package unnamed;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import javafx.stage.FileChooser.ExtensionFilter;

/**
 * Asks the user for a file.
 */
public final class FileChooserBuilder {

	private FileChooserBuilder() {
	}

	/**
	 * @return the chosen file or folder, or null
	 */
	public static File openFile(ChooserMode mode, File directory, Messages title) {
		FileSelection selection = select(mode, directory, "", List.of(), null, title);
		return selection.isApproved() ? selection.getFile() : null;
	}

	/**
	 * @param mode what is chosen
	 * @param directory the folder the choice starts in
	 * @param name the file name proposed
	 * @param filters the types of file offered
	 * @param selected the file chosen first, or null
	 * @param title the title of the choice
	 * @return the choice
	 */
	public static FileSelection select(ChooserMode mode, File directory, String name, List<ExtensionFilter> filters, File selected,
			Messages title) {
		FileChooser chooser = new FileChooser(directory);
		chooser.setDialogTitle(String.valueOf(title));
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		for (ExtensionFilter filter : filters) {
			chooser.addChoosableFileFilter(new FileNameExtensionFilter(filter.getDescription(),
					filter.getExtensions().stream().map(e -> e.replaceFirst("^\\*?\\.", "")).toArray(String[]::new)));
		}
		if (selected != null) {
			chooser.setSelectedFile(selected);
		} else if (!name.isEmpty()) {
			chooser.setSelectedFile(new File(directory, name));
		}
		boolean approved = chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION;
		return new FileSelection(approved, chooser.getSelectedFile());
	}
}
