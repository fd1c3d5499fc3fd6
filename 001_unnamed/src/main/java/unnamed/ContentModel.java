package unnamed;

import org.jdesktop.swingx.JXTable;

/** The table of the projects of the program, filtered by its search panel. */
public class ContentModel extends JXTable
{
	private SearchPanel searchPanel;

	public void setSearchPanel(SearchPanel searchPanel)
	{
		this.searchPanel = searchPanel;
	}

	/** @return the project of the selected row, or null. */
	public ProjectState getSelectedProject()
	{
		int row = getSelectedRow();
		Object value = row < 0 ? null : getModel().getValueAt(convertRowIndexToModel(row), 0);
		return value instanceof ProjectState ? (ProjectState) value : null;
	}
}
