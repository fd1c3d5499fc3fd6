package imaging;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.jogamp.java3d.ImageComponent;
import org.jogamp.java3d.ImageComponent2D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Texture2D;

/** An image file of a folder used as the texture of an appearance. */
public class TextureSource
{
	private final BufferedImage image;

	private TextureSource(BufferedImage image)
	{
		this.image = image;
	}

	/** @return the texture image of the folder, or null when the file is missing. */
	public static TextureSource open(Path folder, Path file)
	{
		Path path = folder.resolve(file);
		if (!Files.isRegularFile(path))
			return null;
		try
		{
			return new TextureSource(ImageIO.read(path.toFile()));
		}
		catch (IOException e)
		{
			return new TextureSource(null);
		}
	}

	/** @return whether the file could be read as an image. */
	public boolean isAvailable()
	{
		return image != null;
	}

	public Texture getTexture()
	{
		Texture2D texture = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA, image.getWidth(), image.getHeight());
		texture.setImage(0, new ImageComponent2D(ImageComponent.FORMAT_RGBA, image));
		return texture;
	}
}
