package unnamed;

import java.util.Objects;

/**
 * A coordinate system that positions are read and typed in, offered in the coordinate-system combos: its name and
 * the frame that takes its coordinates to the world's (none: the world's own).
 */
public class FileFormat {

	private final String name;
	private final ConfigKey config;

	public FileFormat(String name, ConfigKey config) {
		this.name = name;
		this.config = config;
	}

	public String getName() {
		return name;
	}

	/** @return the frame of the system, or null for the world's */
	public ConfigKey getConfig() {
		return config;
	}

	/** @return whether the other system is this one (the same name and frame) */
	public boolean matches(FileFormat other) {
		return other == this || other != null && Objects.equals(name, other.name) && config == other.config;
	}

	@Override
	public String toString() {
		return name == null ? "" : name;
	}
}
