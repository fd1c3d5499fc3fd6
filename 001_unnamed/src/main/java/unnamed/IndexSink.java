package unnamed;

import geometry.Point32;

/** Receives the points of a shape by their index, as a drag moves them. */
public interface IndexSink {
	void accept(int index, Point32 point);
}
