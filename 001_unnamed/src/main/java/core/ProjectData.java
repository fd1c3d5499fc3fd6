package core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import unnamed.AppLog;

/**
 * A project to publish: its description (name, text, date, category, demonstration), kept in its properties file, the
 * files of its folder that a build takes, where it stands and where it was published.
 */
public class ProjectData {

	private final Path file;
	private final Properties properties = new Properties();
	private ProjectState state = ProjectState.DESIGN;
	private boolean modified;
	private Path publishPath;

	/** The project of the properties file, read when it exists. */
	public ProjectData(Path file) {
		this.file = file;
		if (Files.isRegularFile(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				AppLog.LOGGER.error(file + ": " + e.getMessage());
			}
		}
	}

	private void put(String key, Object value) {
		String text = value == null ? null : value.toString();
		if (Objects.equals(text, properties.getProperty(key)))
			return;
		if (text == null)
			properties.remove(key);
		else
			properties.setProperty(key, text);
		modified = true;
	}

	public String getName() {
		return properties.getProperty("name", file.getFileName().toString());
	}

	public void setName(String name) {
		put("name", name);
	}

	public String getDescription() {
		return properties.getProperty("description", "");
	}

	public void setDescription(String description) {
		put("description", description);
	}

	public Date getDate() {
		String date = properties.getProperty("date");
		return date == null ? null : new Date(Long.parseLong(date));
	}

	public void setDate(Date date) {
		put("date", date == null ? null : date.getTime());
	}

	public Category getCategory() {
		return Category.valueOf(properties.getProperty("category", Category.GENERAL.name()));
	}

	public void setCategory(Category category) {
		put("category", category);
	}

	public DemoType getDemoType() {
		return DemoType.valueOf(properties.getProperty("demoType", DemoType.DISABLED.name()));
	}

	public void setDemoType(DemoType demoType) {
		put("demoType", demoType);
	}

	public ProjectState getState() {
		return state;
	}

	public void setState(ProjectState state) {
		this.state = state;
	}

	/** @return whether the description changed since it was last built */
	public boolean isModified() {
		return modified;
	}

	/** The build no longer stands for the project: it is being designed again. */
	public void invalidate() {
		state = ProjectState.DESIGN;
	}

	/** The project was built as it is described now. */
	public void markBuilt() {
		modified = false;
	}

	public void setPublishPath(Path publishPath) {
		this.publishPath = publishPath;
	}

	/** @return the files a build of the project takes: those of its folder beside its properties file */
	public List<Path> getSlots() {
		Path folder = file.toAbsolutePath().getParent();
		try (Stream<Path> files = Files.list(folder)) {
			return files.filter(f -> Files.isRegularFile(f) && !f.equals(file.toAbsolutePath()))
					.collect(Collectors.toList());
		} catch (IOException e) {
			AppLog.LOGGER.error(folder + ": " + e.getMessage());
			return List.of();
		}
	}

	/** Writes the description to the properties file. */
	public void save() {
		try (OutputStream out = Files.newOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException e) {
			AppLog.LOGGER.error(file + ": " + e.getMessage());
		}
	}
}
