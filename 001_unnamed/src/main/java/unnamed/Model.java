package unnamed;

/** The stored data that a renderer's layer is made from: an item's image files ({@link ImageStorage}). */
public interface Model {
}
