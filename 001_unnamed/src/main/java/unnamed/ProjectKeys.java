package unnamed;

/** The values a file of the project may carry ({@link FileTask#get}): the label of its sheet. */
public enum ProjectKeys {
	LABEL
}
