package unnamed;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** The issues of a report, kept by category in the order they were added. */
public class IssueGroup {

	private final Map<IssueCategory, List<Issue>> issues = new EnumMap<>(IssueCategory.class);

	public void add(Issue issue) {
		issues.computeIfAbsent(issue.getCategory(), c -> new ArrayList<>()).add(issue);
	}

	public List<Issue> getIssues(IssueCategory category) {
		return issues.getOrDefault(category, new ArrayList<>());
	}
}
