package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jogamp.vecmath.Point3f;

/**
 * Reads the shapes of a model file: a record a line, its type number then the x y z of its points; the records of a
 * type without a class in the {@link TypeRegistry} are skipped.
 */
class ModelReader
{
	private final ShapeGroup shapes = new ShapeGroup();

	static ModelReader read(Path file)
	{
		ModelReader reader = new ModelReader();
		try
		{
			for (String line : Files.readAllLines(file))
			{
				String[] values = line.trim().split("[\\s,;]+");
				if (values.length < 4 || !values[0].matches("\\d+"))
					continue;
				Class<? extends Shape> type = TypeRegistry.get(Integer.parseInt(values[0]));
				if (type == null)
					continue;
				Shape shape = type.getDeclaredConstructor().newInstance();
				for (int i = 1; i + 2 < values.length; i += 3)
					shape.getPoints().add(new Point3f(Float.parseFloat(values[i]), Float.parseFloat(values[i + 1]),
							Float.parseFloat(values[i + 2])));
				reader.shapes.add(shape);
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		return reader;
	}

	ShapeGroup getShapes()
	{
		return shapes;
	}
}
