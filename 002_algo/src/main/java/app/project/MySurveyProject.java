package app.project;

import io.project.IRvProject;

import java.awt.Color;
import java.nio.file.Path;
import java.util.Date;
import java.util.UUID;

import license.MySurvey_versionInfo;

import main.launch.MySurvey_ProjectLaunchFile;

import pov.RvLocator;

import unnamed.PropertyMap;

import util.gen.RvUtilDate;

/**
 * A survey project with the description its launch file gives: its ID, its parent, its owner,
 * its customer, its producer, its site, its surveyor and its dates.
 */
public class MySurveyProject extends RvProject
{
	private String m_projectID;
	/** The values of its launch file, by their XML keys */
	private final PropertyMap m_values = new PropertyMap();
	private final Date m_dateCreated = new Date();
	private boolean m_bSiteMode;
	private boolean m_bSubProject;
	private String m_displayName;
	private Color m_color;

	public MySurveyProject(String name, String projectID, Path folder)
	{
		super(name, projectID, folder);
		m_projectID = projectID;
	}

	/**
	 * The project of the launch file at path (the file, or its folder)
	 * @param bReadExisting read the file when it exists
	 */
	public static MySurveyProject readProjectAt(Path path, boolean bReadExisting)
	{
		MySurvey_ProjectLaunchFile launch = new MySurvey_ProjectLaunchFile(path.toFile(), bReadExisting, false);
		Path folder = launch.getMySurveyLaunchFile() != null ? launch.getMySurveyLaunchFile().toPath().toAbsolutePath().getParent() : path;
		String name = launch.get_XML_PROJECT_NAME();
		MySurveyProject p = new MySurveyProject(name != null ? name : folder.getFileName().toString(), launch.get_XML_PROJECT_ID(), folder);
		p.m_values.putAll(launch.get_LaunchVariables());
		p.m_bSiteMode = launch.getSiteProjects() != null;
		return p;
	}

	private String value(String key)
	{
		return m_values.getString(key, "");
	}

	@Override
	public String getProjectID()
	{
		return m_projectID;
	}

	/** Its ID, with bCreate made (for a survey) when it has none */
	public String getProjectID(boolean bCreate)
	{
		if (bCreate && (m_projectID == null || m_projectID.isEmpty()))
			m_projectID = createProjectID(IRvProject.ProjectType.SURVEY);
		return m_projectID;
	}

	/** A new unique ID of a project of type */
	public String createProjectID(IRvProject.ProjectType type)
	{
		return type + "_" + UUID.randomUUID();
	}

	public String getParentProjectID()
	{
		return m_values.getString("parentid", null);
	}

	/** Whether it is a site of several projects */
	public boolean isSiteMode()
	{
		return m_bSiteMode;
	}

	public void setIsSubProject(boolean bSubProject)
	{
		m_bSubProject = bSubProject;
	}

	public void setDisplayName(String name)
	{
		m_displayName = name;
	}

	public void setColor(Color color)
	{
		m_color = color;
	}

	/** The version of the program that writes its launch file */
	public String getGENERATOR_VERSION()
	{
		return MySurvey_versionInfo.getMySurveyVersion();
	}

	/** The date of production of its launch file, else of its creation */
	public Date getProductionDate()
	{
		Date d = RvUtilDate.getFromString(value("productiondate"), "dd/MM/yyyy");
		return d != null ? d : m_dateCreated;
	}

	/** Its launch file is written now */
	public Date getDateModified()
	{
		return new Date();
	}

	public String getPathAsString()
	{
		return getFolder().toString();
	}

	public String getDataFolderName()
	{
		return m_values.getString("datafolder", "DATA");
	}

	public String getProjectOwner()
	{
		return value("owner");
	}

	public String getCustomer()
	{
		return value("customer");
	}

	public String getCustomerMail()
	{
		return value("customermail");
	}

	public String getProducer()
	{
		return value("producer");
	}

	public String getProducerMail()
	{
		return value("producermail");
	}

	public String getSurveyDate()
	{
		return value("surveydate");
	}

	public String getSurveyorName()
	{
		return value("surveyor");
	}

	public String getDescription()
	{
		return value("description");
	}

	public String getSitename()
	{
		return value("site");
	}

	public String getSiteowner()
	{
		return value("siteowner");
	}

	public String getSiteAreaName()
	{
		return value("sitearea");
	}

	public String getSitePalier()
	{
		return value("palier");
	}

	/** Who modifies it: the user of the program */
	public String getModifiedOrigin()
	{
		return System.getProperty("user.name", "");
	}

	/** Number of its stations, that of its launch file while none is loaded */
	public int getStations()
	{
		int n = getSiteStructure().getLocators().size();
		return n > 0 ? n : m_values.getInt("stations", 0);
	}

	/** Number of its stations of ultra high definition, that of its launch file while none is loaded */
	public int getCountUHD()
	{
		int n = (int) getSiteStructure().getLocators().stream().filter(RvLocator::isUHD).count();
		return getSiteStructure().getLocators().isEmpty() ? m_values.getInt("panosUHD", 0) : n;
	}

	/** Whether it opens only with the licence it is linked to */
	public boolean isSecureWithLicence()
	{
		return m_values.getBoolean("projectlic", false);
	}

	public boolean isObfuscated()
	{
		return m_values.getBoolean("obfuscated", false);
	}
}
