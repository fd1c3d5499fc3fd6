package unnamed;

import java.util.ArrayList;

/** The shapes of a model file, in their order. */
public class ShapeGroup extends ArrayList<Shape>
{
	private static final long serialVersionUID = 1L;
}
