package unnamed;

/** The configuration a project hands to its settings and sources. */
public interface GlobalConfig {

	/* As the project of a ProjectSettings: */

	/** @return the project's folder, where its settings file lies */
	java.nio.file.Path getRootPath();

	/** @return whether every file of the project is taken, whatever the settings' patterns */
	boolean isIncludeAll();

	/** @return the folders of the project's sources */
	PathRegistry getPathRegistry();
}
