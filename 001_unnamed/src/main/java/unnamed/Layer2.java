package unnamed;

/** What a renderer shows of an item: its image as tiles ({@link LimitSettings}). */
public interface Layer2 {
}
