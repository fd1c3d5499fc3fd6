package unnamed;

/** A chart node that places itself (and its children) from a vertical position. */
public interface Layoutable {
	boolean arrange(int y);
}
