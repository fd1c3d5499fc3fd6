package unnamed;

import javax.swing.RowFilter;

import org.jdesktop.swingx.JXTable;

/** The table of the projects of the program, filtered by its search panel. */
public class ContentModel extends JXTable implements SearchListener
{
	private SearchPanel searchPanel;

	public void setSearchPanel(SearchPanel searchPanel)
	{
		this.searchPanel = searchPanel;
	}

	/** Shows only the rows whose project matches the search's conditions. */
	@Override
	public void searchPerformed(SearchEvent event)
	{
		Object query = event.getData() == null ? null : event.getData().values().stream()
				.filter(Condition2.class::isInstance).findFirst().orElse(null);
		if (!(query instanceof Condition2 condition))
		{
			searchCleared(event);
			return;
		}
		setRowFilter(new RowFilter<Object, Integer>()
		{
			@Override
			public boolean include(Entry<?, ? extends Integer> entry)
			{
				return condition.matches(entry.getValue(0));
			}
		});
	}

	@Override
	public void searchCleared(SearchEvent event)
	{
		setRowFilter(null);
	}

	/** @return the project of the selected row, or null. */
	public ProjectState getSelectedProject()
	{
		int row = getSelectedRow();
		Object value = row < 0 ? null : getModel().getValueAt(convertRowIndexToModel(row), 0);
		return value instanceof ProjectState ? (ProjectState) value : null;
	}
}
