package unnamed;

/** A layer of items that a {@link Transformer} maps to a transformed layer. */
public interface Layer3 {
}
