package unnamed;

import java.awt.Image;
import java.nio.file.Path;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** An entry of the data folder shown by a {@link TreeTableDialog2}: its file, its title and its favourite mark. */
public class DialogResult2 {

	private final Path root;
	private final Path relativePath;
	private boolean marked;
	private Icon icon;

	public DialogResult2(Path root, Path relativePath) {
		this.root = root;
		this.relativePath = relativePath;
	}

	/** @return the entry's file, below the data folder */
	public Path getRelativePath() {
		return relativePath;
	}

	/** @return the entry's file name without its extension */
	public String getTitle() {
		String name = relativePath.getFileName().toString();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** @return the entry's image, at most 128 pixels wide, read on first use */
	public Icon getIcon() {
		if (icon == null) {
			Image image = new ImageIcon(root.resolve(relativePath).toString()).getImage();
			icon = new ImageIcon(image.getWidth(null) > 128 ? image.getScaledInstance(128, -1, Image.SCALE_SMOOTH) : image);
		}
		return icon;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}
}
