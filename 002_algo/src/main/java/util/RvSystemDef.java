package util;

import app.deitem.RvDEItemGroup;

/**
 * Definitions of the program: the groups that every project has.
 */
public class RvSystemDef
{
	/** System groups, with their ids (0 is a user group) */
	public enum SystemGroup
	{
		RecycleBin(1),
		ImportedFiles(2),
		DacElements(3),
		TagElements(4);

		private final int m_id;

		SystemGroup(int id)
		{
			m_id = id;
		}

		public int id()
		{
			return m_id;
		}

		public boolean is(RvDEItemGroup group)
		{
			return group != null && group.getSystemGroupId() == m_id;
		}
	}
}
