package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** A cell of a {@link ShapeIndex}: the shapes whose box reaches into it. */
class ShapeCell
{
	final List<Shape> shapes = new ArrayList<>();

	void forEachShape(Consumer<Shape> action)
	{
		shapes.forEach(action);
	}
}
