package unnamed;

import java.util.List;

/** Base class of the plug-ins that {@link PluginManager} loads from plug-in JARs. */
public abstract class Plugin {

	private ClassLoader classLoader;

	/** The plug-in's unique id; a plug-in without one is not valid. */
	public abstract String getId();

	public boolean isValid() {
		return getId() != null && !getId().isEmpty();
	}

	public boolean isActive() {
		return classLoader != null;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/** Called once the plug-in is registered with its manager. */
	public void initialize(Application owner, PluginManager manager) {
	}

	/** Adds the menu entries that this plug-in offers for the given object. */
	public void addHandlers(Object packet, List<MenuEntry> output) {
	}
}
