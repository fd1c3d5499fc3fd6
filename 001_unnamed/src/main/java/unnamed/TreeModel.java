package unnamed;

import java.util.Arrays;

import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

/** The model of a {@link TreeTableDialog}'s tree: rows of {@link ViewNode}, the entry in the first column, its check mark in the second. */
public class TreeModel extends DefaultTreeTableModel {

    public TreeModel(ViewNode root) {
        super(root, Arrays.asList("", ""));
    }

    public ViewNode getRootNode() {
        return (ViewNode) getRoot();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 1 ? Boolean.class : String.class;
    }
}
