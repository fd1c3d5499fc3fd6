package project;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import imaging.ProcessType;
import unnamed.ErrorReporter;
import unnamed.FileType;
import unnamed.ImageFormat;
import unnamed.ImageStorage;
import unnamed.ImageUtils;
import unnamed.ScanImage;

/**
 * A project made from a scan and delivered into the folder of a catalog: a folder named after the project,
 * holding its description ({@code project.properties}) and its image, if any.
 */
public class ScanProject {

	private final ImageStorage catalog;
	private final String site;
	private final FileType type;
	private final ProcessType process;
	private final String name;
	private String operator = "";
	private String date = "";
	private boolean overwrite;
	private final StringBuilder log = new StringBuilder();

	private ScanProject(ImageStorage catalog, String site, FileType type, ProcessType process, String name,
			boolean overwrite) {
		this.catalog = catalog;
		this.site = site;
		this.type = type;
		this.process = process;
		this.name = name;
		this.overwrite = overwrite;
	}

	/** A project of the type and size, named {@code name}, to go into the catalog's folder. */
	public static ScanProject create(ImageStorage catalog, String site, FileType type, ProcessType process, String name,
			boolean overwrite, boolean log) {
		ScanProject project = new ScanProject(catalog, site, type, process, name, overwrite);
		if (log)
			project.log.append(type).append(' ').append(process.getLabel()).append(' ').append(name)
					.append(System.lineSeparator());
		return project;
	}

	public ScanProject operator(String operator) {
		this.operator = operator;
		return this;
	}

	public ScanProject date(String date) {
		this.date = date;
		return this;
	}

	public ScanProject overwrite(boolean overwrite) {
		this.overwrite = overwrite;
		return this;
	}

	/**
	 * Writes the project into the catalog's folder; an existing project is replaced only with overwrite.
	 *
	 * @return false, with the error reported and logged, when it could not be written
	 */
	public boolean upload(ScanImage image, Path folder, ErrorReporter reporter, boolean async) {
		Path base = folder != null ? folder : catalog == null ? null : catalog.getDirectory();
		if (base == null)
			return fail(reporter, "no folder for " + name);
		Path target = base.resolve(name);
		if (Files.exists(target) && !overwrite)
			return fail(reporter, "exists: " + target);
		try {
			Files.createDirectories(target);
			List<String> lines = new ArrayList<>();
			lines.add("name=" + name);
			lines.add("type=" + type);
			lines.add("size=" + process.getLabel());
			lines.add("site=" + site);
			lines.add("operator=" + operator);
			lines.add("date=" + date);
			Files.write(target.resolve("project.properties"), lines);
			if (image != null && image.getImage() != null
					&& !ImageUtils.write(image.getImage(), target.resolve(name + ".png"), ImageFormat.PNG))
				return fail(reporter, "image not written: " + target);
		} catch (IOException e) {
			return fail(reporter, e.getMessage());
		}
		log.append("written: ").append(target).append(System.lineSeparator());
		return true;
	}

	private boolean fail(ErrorReporter reporter, String message) {
		log.append(message).append(System.lineSeparator());
		reporter.error(message);
		return false;
	}

	/** What the project's making and delivery wrote. */
	public String getLog() {
		return log.toString().trim();
	}
}
