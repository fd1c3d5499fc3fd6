package unnamed;

/** An entry of the item registry. */
interface Item {
}
