package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/** A path field with a browse button; the chooser opens in the profile folder, else in the base folder. */
public class PathChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Component owner;
	private final Path baseDir;
	private final Path profileDir;
	private final String extension;
	private final boolean directories;
	private final boolean save;
	private final JTextField field = new JTextField();

	public PathChooser(Component owner, Path baseDir, Path profileDir, String description, String path,
			String extension, boolean requireExisting, boolean directories, boolean save) {
		super(new BorderLayout());
		this.owner = owner;
		this.baseDir = baseDir;
		this.profileDir = profileDir;
		this.extension = extension;
		this.directories = directories;
		this.save = save;
		setDescription(description);
		JLabel status = new JLabel();
		field.setText(path);
		field.addCaretListener(e -> validatePath(field, status, "", "", requireExisting, !requireExisting));
		JButton browse = new JButton("...");
		browse.addActionListener(e -> browse());
		add(status, BorderLayout.WEST);
		add(field, BorderLayout.CENTER);
		add(browse, BorderLayout.EAST);
	}

	public void setDescription(String description) {
		setBorder(new TitledBorder(description));
	}

	public Path getPath() {
		return Paths.get(field.getText());
	}

	public void setPath(String path) {
		field.setText(path);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Component c : getComponents())
			c.setEnabled(enabled);
	}

	private void browse() {
		Path start = profileDir != null ? profileDir : baseDir;
		if (!field.getText().isEmpty()) {
			try {
				start = getPath();
			} catch (InvalidPathException e) {
				// not a legal path; open in the default folder
			}
		}
		JFileChooser chooser = new JFileChooser(start == null ? null : start.toFile());
		chooser.setFileSelectionMode(directories ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
		if (!directories && extension != null && !extension.isEmpty())
			chooser.setFileFilter(new FileNameExtensionFilter(extension, extension.replaceFirst("^\\*?\\.", "")));
		int choice = save ? chooser.showSaveDialog(owner) : chooser.showOpenDialog(owner);
		if (choice == JFileChooser.APPROVE_OPTION)
			field.setText(chooser.getSelectedFile().getAbsolutePath());
	}

	/** As {@link PathInputPanel#validatePath}; an empty field counts as valid when allowEmpty. */
	public static Boolean validatePath(JTextField pathField, JLabel pathStatusIcon, String path, String exportSuffix,
			boolean requireExisting, boolean allowEmpty) {
		if (allowEmpty && pathField.getText().isEmpty())
			return Boolean.TRUE;
		return PathInputPanel.validatePath(pathField, pathStatusIcon, path, exportSuffix, requireExisting);
	}

	/** Whether a path that ends with a separator is checked without it. */
	static boolean isSeparatorTrimmed() {
		return true;
	}

	/** Whether an input panel keeps its path empty while the typed path is not valid. */
	static boolean isPathKept() {
		return true;
	}
}
