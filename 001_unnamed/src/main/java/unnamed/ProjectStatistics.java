package unnamed;

/** What a view tells of the project it shows: the fixed groups of the project and what they hold. */
public class ProjectStatistics {

	/** @return one line for each fixed group that holds anything: its name, its groups below and its items */
	public String summarize(App app) {
		StringBuilder text = new StringBuilder();
		getEntries(app).forEach(group -> {
			Counter groups = new Counter(-1);
			group.forEachGroup(g -> groups.increment());
			int items = group.getModel().getSize();
			if (groups.get() > 0 || items > 0)
				text.append(group.getName()).append(": ").append(groups.get()).append(" / ").append(items).append('\n');
		}, false);
		return text.toString().trim();
	}

	/** @return the fixed groups of the project, one for each kind */
	public EntryList getEntries(App app) {
		EntryList entries = new EntryList();
		for (DocumentKind kind : DocumentKind.values())
			entries.add(app.getSession().getGroup(kind));
		return entries;
	}
}
