package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The import of element lists into a document page, and its report: the names imported, one issue a line
 * (shown when the line could not be imported), and the report file written next to the lists.
 * A line is {@code category,name}: the category names the section the element goes to.
 */
public class Report {

	/** The name of the report file, written in the folder of the first list imported. */
	static final String FILE_NAME = "import-report.txt";

	private final AppContext3 host;
	private final App app;
	private final List<String> entries = new ArrayList<>();
	private final List<Issue> issues = new ArrayList<>();
	private IssueGroup issueGroup = new IssueGroup();
	private Path path;
	private View view;

	public Report(AppContext3 host, App app) {
		this.host = host;
		this.app = app;
	}

	/**
	 * Files the line's element under its category.
	 *
	 * @return false when the line names no known category or no element
	 */
	public boolean processLine(CsvLine line, App app, Map<IssueCategory, List<String>> groupToItems) {
		IssueCategory category = line.getCategory();
		String name = line.getField(1);
		if (category == null || name.isEmpty())
			return false;
		groupToItems.computeIfAbsent(category, c -> new ArrayList<>()).add(name);
		return true;
	}

	/** Adds a section of the category with a page for each element below the document page. */
	public void addSection(IssueCategory category, Appearance2 page, List<String> items) {
		if (items == null || items.isEmpty())
			return;
		Group section = new Group();
		section.setName(category.name());
		page.getGroup().add(section);
		Appearance2 node = new Appearance2(page);
		node.setGroup(section);
		for (String item : items) {
			Group element = new Group();
			element.setName(item);
			section.add(element);
			new Appearance2(node).setGroup(element);
		}
	}

	/**
	 * Imports the lists into the document page, one issue a line; with {@code skipRepeated} a name already
	 * imported is not imported again but reported. Tells the share of the files done to {@code progress}.
	 */
	public void importFiles(List<File> files, Appearance2 page, boolean skipRepeated, Consumer<Float> progress) {
		entries.clear();
		issues.clear();
		issueGroup = new IssueGroup();
		path = files.get(0).toPath().toAbsolutePath().resolveSibling(FILE_NAME);
		Map<IssueCategory, List<String>> groupToItems = new HashMap<>();
		Set<String> imported = new LinkedHashSet<>();
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			List<CsvLine> lines = CsvLine.readAll(file.toPath());
			if (lines.isEmpty())
				addIssue(new Entry(IssueCategory.ERROR, file.getName(), 0, false));
			for (int n = 0; n < lines.size(); n++) {
				CsvLine line = lines.get(n);
				if (line == null)
					continue;
				IssueCategory category = line.getCategory();
				String name = line.getField(1);
				boolean repeated = skipRepeated && imported.contains(name);
				if (repeated || !processLine(line, app, groupToItems)) {
					addIssue(new Entry(category == null ? IssueCategory.ERROR : category, file.getName(), n + 1, false));
				} else {
					imported.add(name);
					addIssue(new Entry(category, name, n + 1, true));
				}
			}
			progress.accept((i + 1) / (float) files.size());
		}
		for (IssueCategory category : IssueCategory.values())
			addSection(category, page, groupToItems.get(category));
		entries.addAll(imported);
		view = new View();
	}

	private void addIssue(Issue issue) {
		issues.add(issue);
		issueGroup.add(issue);
	}

	/** @return the report's file view; null until files are imported */
	public View getView() {
		return view;
	}

	/** @return the names imported */
	public List<String> getEntries() {
		return entries;
	}

	/** @return the issues of the lines, in the order read */
	public List<Issue> getIssues() {
		return issues;
	}

	/** @return the count of names imported and of lines not imported */
	public String getSummary() {
		return entries.size() + " imported, " + getIssueCount() + " not imported";
	}

	/** @return the count of the lines that could not be imported */
	public int getIssueCount() {
		return (int) issues.stream().filter(issue -> !issue.isHidden()).count();
	}

	/** @return the report file */
	public Path getPath() {
		return path;
	}

	public IssueGroup getIssueGroup() {
		return issueGroup;
	}

	/** The report file: the summary, the lines not imported ({@code category;file;line}) and the names imported. */
	public class View {

		public void update(List<String> entries, List<Issue> issues, String summary) {
			List<String> lines = new ArrayList<>();
			lines.add(summary);
			for (Issue issue : issues)
				if (!issue.isHidden())
					lines.add(issue.getCategory() + ";" + issue.getKey() + ";" + issue.getValue());
			lines.addAll(entries);
			try {
				Files.write(path, lines);
			} catch (IOException e) {
				AppLog.logger.error(AppLog.stackTrace(e));
			}
		}
	}

	/** The issue of one line: its category, its element's name (or its file's, when not imported) and its number. */
	static class Entry implements Issue {

		private final IssueCategory category;
		private final String key;
		private final int value;
		private final boolean hidden;

		Entry(IssueCategory category, String key, int value, boolean hidden) {
			this.category = category;
			this.key = key;
			this.value = value;
			this.hidden = hidden;
		}

		@Override
		public IssueCategory getCategory() {
			return category;
		}

		@Override
		public boolean isHidden() {
			return hidden;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public int getValue() {
			return value;
		}

		@Override
		public Map<String, EventListener> getListeners() {
			return new HashMap<>();
		}
	}
}
