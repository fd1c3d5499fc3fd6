package unnamed;

/** A tree node handed to the {@link NodeListener}s, with the component it is shown in (null: any). */
public class NodeView {
    public final DataNode node;
    public final Object component;

    public NodeView(DataNode node, Object component) {
        this.node = node;
        this.component = component;
    }
}
