package unnamed;

/** Holds an item's context menu actions; told when the item changes. */
public interface ItemOwner {
	void itemChanged(AudioSettings item);
}
