package app.project;

import java.nio.file.Path;
import java.util.List;

/**
 * Several acquisition campaigns of one site, each a project of the site, by their indices in its
 * list of projects; with its folder and its file, under the root path of the site.
 */
public class RvMultiCampaign
{
	private final String m_name;
	private final List<Integer> m_projectIndices;
	private String m_folderName;
	private String m_filename;
	private Path m_rootPath;

	public RvMultiCampaign(String name, List<Integer> projectIndices)
	{
		m_name = name;
		m_projectIndices = projectIndices;
	}

	public String getName()
	{
		return m_name;
	}

	public List<Integer> getProjectIndices()
	{
		return m_projectIndices;
	}

	public void setFolderName(String folderName)
	{
		m_folderName = folderName;
	}

	public void setFilename(String filename)
	{
		m_filename = filename;
	}

	public void setRootPath(Path rootPath)
	{
		m_rootPath = rootPath;
	}

	/** Its file, under the root path of the site and its folder */
	public Path getPath()
	{
		return m_rootPath.resolve(m_folderName != null ? m_folderName : "").resolve(m_filename != null ? m_filename : "");
	}
}
