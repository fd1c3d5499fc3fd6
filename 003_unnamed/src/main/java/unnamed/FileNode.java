package unnamed;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * A node of the trees that the main window's tables show: it holds its source (the item, range or node it
 * stands for) and its child nodes. 001 names the same branch {@link Renderer}.
 */
public class FileNode extends Renderer {

    private static final long serialVersionUID = 1L;

    public Object getSource() {
        return getUserObject();
    }

    public void setSource(Object source) {
        setUserObject(source);
    }

    public void addChild(FileNode child) {
        add(child);
    }

    public void removeChild(FileNode child) {
        remove(child);
    }

    @Override
    public FileNode getChildAt(int index) {
        return (FileNode) super.getChildAt(index);
    }

    /** Ends the building of the tree: the nodes without children become its leaves. */
    public void compile() {
        Enumeration<TreeNode> nodes = depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            FileNode node = (FileNode) nodes.nextElement();
            node.setAllowsChildren(node.getChildCount() > 0);
        }
    }

    public void finish() {
        compile();
    }
}
