package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A source of a project: a station with its label and the image items taken from it. */
public class ExportSource {

	private final UUID id = UUID.randomUUID();
	private final String label;
	private final List<ImageItem> items = new ArrayList<>();
	private final HudConfig hudConfig = new HudConfig();

	public ExportSource(String label) {
		this.label = label;
	}

	/** @return the placement settings of the source's markers */
	public HudConfig getHudConfig() {
		return hudConfig;
	}

	/** @return whether the source has an image */
	public boolean hasImage() {
		return !items.isEmpty();
	}

	/** @return the source's first image, or null */
	public ImageItem getImage() {
		return items.isEmpty() ? null : items.get(0);
	}

	public UUID getId() {
		return id;
	}

	/** @return the project of the station: the open one */
	public App getProject() {
		return AppContext.getCurrentApp();
	}

	/** @return the folder of the station: named after it, in the project's folder (relative to it unless {@code absolute}) */
	public java.nio.file.Path getPath(boolean absolute) {
		java.nio.file.Path path = java.nio.file.Paths.get(label);
		return absolute ? getRootDirectory().resolve(path) : path;
	}

	public String getLabel() {
		return label;
	}

	public List<ImageItem> getItems() {
		return items;
	}

	/** @return the folder the source's files lie in: that of the open project */
	public java.nio.file.Path getRootDirectory() {
		return AppContext.current().getProjectDir();
	}

	/** Opens the folder of the configuration's project in the desktop's file browser. */
	public static void openConfig(GlobalConfig config) {
		try {
			java.awt.Desktop.getDesktop().open(config.getRootPath().toFile());
		} catch (java.io.IOException | UnsupportedOperationException e) {
			AppLog.LOGGER.error(config.getRootPath() + ": " + e.getMessage());
		}
	}

	/** @return where a file of the source lies once it has the given state: in the source's folder */
	public java.nio.file.Path resolve(java.nio.file.Path file, ScanState state) {
		return file == null ? null : getRootDirectory().resolve(file);
	}
}
