package unnamed;

/** A change of the document tree, with its data (the node concerned, ...). */
public class TreeEvent {
    private final PropertyMap data;

    public TreeEvent(PropertyMap data) {
        this.data = data;
    }

    public PropertyMap getData() {
        return data;
    }
}
