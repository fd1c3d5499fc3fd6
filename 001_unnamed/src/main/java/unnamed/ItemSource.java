package unnamed;

/** An item that supplies other items; registered in the item registry. */
interface ItemSource extends Item {
}
