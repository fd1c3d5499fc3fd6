package util.graphics;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Appearance of a material: its name and, when textured, the path of its texture image.
 */
public class RvAppearanceDescriptor
{
	private final String m_materialName;
	private final boolean m_bTextured;
	private final Path m_texturePath;

	private RvAppearanceDescriptor(String materialName, boolean bTextured, Path texturePath)
	{
		m_materialName = materialName;
		m_bTextured = bTextured;
		m_texturePath = texturePath;
	}

	public static RvAppearanceDescriptor createTexturedAppearanceDescriptor(String materialName, boolean bTextured, String texturePath)
	{
		return new RvAppearanceDescriptor(materialName, bTextured, texturePath != null ? Paths.get(texturePath) : null);
	}

	public String getMaterialName()
	{
		return m_materialName;
	}

	public boolean isTextured()
	{
		return m_bTextured;
	}

	/** Path of the texture image */
	public Path getTextureRootPath()
	{
		return m_texturePath;
	}
}
