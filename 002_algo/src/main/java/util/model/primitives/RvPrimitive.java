package util.model.primitives;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;
import app.project.RvProject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A shape computed by an algorithm, before it becomes an item of a project. Its metadata are
 * carried over to the item.
 */
public abstract class RvPrimitive
{
	/** Named values attached to a primitive */
	public static class Metadata
	{
		private final Map<String, Object> m_values = new LinkedHashMap<>();

		public void addMetadata(String key, Object value)
		{
			m_values.put(key, value);
		}

		public Object getMetadata(String key)
		{
			return m_values.get(key);
		}

		public void removeAll()
		{
			m_values.clear();
		}

		public Map<String, Object> getAll()
		{
			return m_values;
		}
	}

	protected final String m_name;
	public Metadata metadataset = new Metadata();

	protected RvPrimitive(String name)
	{
		m_name = name;
	}

	/** A new item of project of this shape, carrying the metadata */
	protected abstract RvDEItem createItem(RvAppState appState, RvProject project);

	/**
	 * The item of project for this primitive
	 * @param bDoneCreating end its creation
	 * @param bAutosetId, bFireEvents kept for the callers; the item is not added to a group here
	 */
	public RvDEItem createDEItem(boolean bDoneCreating, RvAppState appState, RvProject project, boolean bAutosetId, boolean bFireEvents)
	{
		RvDEItem item = createItem(appState, project);
		if (m_name != null)
			item.name(m_name, false);
		for (Map.Entry<String, Object> e : metadataset.getAll().entrySet())
			item.addMetadata(e.getKey(), e.getValue(), false);
		if (bDoneCreating)
			item.doneCreating_DUM();
		return item;
	}
}
