package unnamed;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.FileChooser;

import javax.swing.JDialog;

/**
 * A dialog that works on files the user chooses first: the subclass tells the chooser's mode, filters and title, and
 * keeps the last file and filter chosen.
 */
public abstract class BaseFileDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected final AppContext3 context;

	/** The files chosen last. */
	protected List<File> selectedFiles = new ArrayList<>();

	protected BaseFileDialog(Window owner, AppContext3 context) {
		super(owner, ModalityType.APPLICATION_MODAL);
		this.context = context;
	}

	public abstract List<FileChooser.ExtensionFilter> getFilters();

	public abstract ChooserMode getMode();

	/** @return the file chosen last, whose folder the chooser opens in */
	public abstract File getSelectedFile();

	public abstract boolean setSelectedFile(File file);

	public abstract FileChooser.ExtensionFilter getSelectedFilter();

	protected abstract boolean setSelectedFilter(FileChooser.ExtensionFilter filter);

	/** @return the chooser's title */
	protected abstract Messages getMessage();

	public List<File> getSelectedFiles() {
		return selectedFiles;
	}

	/** Lets the user choose the files. @return whether any was chosen */
	protected boolean chooseFiles() {
		File last = getSelectedFile();
		File dir = last == null || last.isDirectory() ? last : last.getParentFile();
		List<File> files = FileChoosers.choose(getMode(), dir, null, getFilters(), this, getMessage()).getFiles();
		if (files.isEmpty())
			return false;
		selectedFiles = new ArrayList<>(files);
		setSelectedFile(files.get(0));
		return true;
	}

	/**
	 * @return the folder to choose files in: that of the last file when it still exists, else the import folder of
	 *         the settings
	 */
	public static File resolveDirectory(File last, AppContext settings, ConfigKey target) {
		if (last != null && last.exists())
			return last.isDirectory() ? last : last.getParentFile();
		return settings.getImportPath().toFile();
	}
}
