package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a node of a {@link TreeTable}: an entry by its title, starred when marked; a folder by its name and the
 * first icon of the list (from the icon folder); at most {@code maxWidth} wide, {@code rowHeight} high.
 */
public class TreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private final List<String> iconNames;
	private final String iconDirectory;
	private final int maxWidth;
	private final int rowHeight;

	public TreeCellRenderer(List<String> iconNames, String iconDirectory, int maxWidth, int rowHeight) {
		this.iconNames = iconNames;
		this.iconDirectory = iconDirectory;
		this.maxWidth = maxWidth;
		this.rowHeight = rowHeight;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean focus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focus);
		Object item = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
		if (item instanceof DialogResult2) {
			DialogResult2 entry = (DialogResult2) item;
			setText(entry.isMarked() ? entry.getTitle() + " \u2605" : entry.getTitle());
		} else if (iconDirectory != null && !iconNames.isEmpty() && iconNames.get(0) != null) {
			setIcon(IconLoader.load(iconDirectory, iconNames.get(0), rowHeight - 7));
		}
		return this;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		return new Dimension(Math.min(size.width, maxWidth), rowHeight);
	}
}
