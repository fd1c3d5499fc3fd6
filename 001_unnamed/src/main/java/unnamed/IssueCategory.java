package unnamed;

/** Severity group of an import issue, most severe first. */
enum IssueCategory {
	ERROR, WARNING, INFO
}
