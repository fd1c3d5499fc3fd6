package unnamed;

import geometry.Transform;

import java.util.Collection;

/**
 * A change that a tool of the 3D view made to the items of the project: its kind, the item it concerns, where the
 * drag that makes it stands, the transform it gave and, for the removal of groups, the items on both sides.
 */
public class ModificationEvent {

    /** Where the drag of a tool stands. */
    public enum DragState { START, DRAG, END }

    /** The item the change concerns. */
    public static final class Item {

        private final ChangeEvent2 document;

        public Item(ChangeEvent2 document) {
            this.document = document;
        }

        public ChangeEvent2 getDocument() {
            return document;
        }
    }

    private final ModelEvent type;
    private final Item item;
    private final DragState dragState;
    private final Transform transform;
    private final Collection<ChangeEvent2> addedItems, removedItems;

    public ModificationEvent(ModelEvent type, Item item, DragState dragState, Transform transform,
                             Collection<ChangeEvent2> addedItems, Collection<ChangeEvent2> removedItems) {
        this.type = type;
        this.item = item;
        this.dragState = dragState;
        this.transform = transform;
        this.addedItems = addedItems;
        this.removedItems = removedItems;
    }

    public ModelEvent getType() { return type; }
    public Item getItem() { return item; }
    public DragState getDragState() { return dragState; }
    public boolean hasTransform() { return transform != null; }
    public Transform getTransform() { return transform; }
    public Collection<ChangeEvent2> getAddedItems() { return addedItems; }
    public Collection<ChangeEvent2> getRemovedItems() { return removedItems; }
}
