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

	/** @return the transform from the configuration's coordinates to the world's, or, with inverse, back: none of its own */
	default geometry.Transform getTransform(boolean inverse) {
		geometry.Transform transform = new geometry.Transform();
		transform.setIdentity();
		return transform;
	}
}
