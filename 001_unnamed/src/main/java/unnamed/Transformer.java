/*
 * Maps one Layer3 to another, given an Application and a ViewMode2.
 */
package unnamed;

public interface Transformer {
    Layer3 transform(Layer3 source,
            Application bus,
            ViewMode2 view);
}
