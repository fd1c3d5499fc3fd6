package unnamed;

/** Told about the changes of the document tree a table shows. */
public interface TreeEventListener {
    void onStructureChanged(TreeEvent e);

    void onNodesChanged(TreeEvent e);

    void onSelectionRequest(TreeEvent e);

    void onNodeCleared(TreeEvent e);

    void onLayoutChanged(TreeEvent e);

    void onNodeSelected(TreeEvent e);
}
