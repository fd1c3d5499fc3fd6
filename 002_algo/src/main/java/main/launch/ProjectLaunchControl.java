package main.launch;

/**
 * What brings a launch file of a project up to date.
 */
public class ProjectLaunchControl
{
	/** Reasons to update a launch file, each with the date (text) it was last done */
	public enum ProjectUpdateReasonEnum
	{
		/** its project path and data folder */
		DATAPATH,
		/** its secured data */
		SECUREDACCESS,
		/** the conversion of its stations to MSL containers */
		MSL;

		private String m_date;

		/** The reason named name (any case), null when there is none */
		public static ProjectUpdateReasonEnum fromName(String name)
		{
			for (ProjectUpdateReasonEnum r : values())
				if (r.name().equalsIgnoreCase(name))
					return r;
			return null;
		}

		public void setDateString(String date)
		{
			m_date = date;
		}

		public String getDateString()
		{
			return m_date;
		}
	}
}
