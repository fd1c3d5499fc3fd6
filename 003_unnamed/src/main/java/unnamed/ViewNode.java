package unnamed;

import java.util.AbstractList;
import java.util.List;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * A row of a tree table that wraps an entry: its name in the first column and, for a checkable entry, its
 * check mark in the second.
 */
public class ViewNode extends DefaultMutableTreeTableNode {

    private boolean checked;
    private final boolean checkable;

    public ViewNode(Object entry, boolean checked, boolean checkable) {
        super(entry);
        this.checked = checked;
        this.checkable = checkable;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** The child rows; rows added here get this row as their parent. */
    public List<ViewNode> getChildren() {
        return new AbstractList<ViewNode>() {
            @Override
            public ViewNode get(int index) {
                return (ViewNode) getChildAt(index);
            }

            @Override
            public int size() {
                return getChildCount();
            }

            @Override
            public void add(int index, ViewNode child) {
                insert(child, index);
            }
        };
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int column) {
        if (column == 0)
            return String.valueOf(getUserObject());
        return checkable ? Boolean.valueOf(checked) : null;
    }
}
