package project;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import geometry.Transform;

import imaging.ProcessType;
import unnamed.App;
import unnamed.ErrorReporter;
import unnamed.ExportSource;
import unnamed.FileType;
import unnamed.ImageFormat;
import unnamed.ImageStorage;
import unnamed.ImageUtils;
import unnamed.LoadStatus;
import unnamed.OclImageRenderer;
import unnamed.ScanImage;

/**
 * A project made from a scan and delivered into the folder of a catalog: a folder named after the project,
 * holding its description ({@code project.properties}) and its image, if any.
 */
public class ScanProject {

	private final ImageStorage catalog;
	private final String site;
	private FileType type;
	private ProcessType process;
	private String name;
	private App project;
	private Transform transform;
	private OclImageRenderer renderer;
	private ExportSource scene;
	private boolean option;
	private String description = "";
	private String outputDirectory = "";
	private volatile LoadStatus status = LoadStatus.UNKNOWN;
	private final AtomicInteger activeTasks = new AtomicInteger();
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

	/** A project of the type and size, named {@code name}, made from a scan placed by the transform in the project given. */
	public static ScanProject create(App project, Transform transform, FileType type, ProcessType process, String name,
			boolean overwrite, boolean log) {
		ScanProject scan = create(null, project == null ? "" : project.getTitle(), type, process, name, overwrite, log);
		scan.project = project;
		scan.transform = transform;
		return scan;
	}

	/** @return whether the image is a panorama: twice as wide as high */
	public static boolean isValidImage(BufferedImage image) {
		return image.getWidth() == 2 * image.getHeight();
	}

	/** @return the folder the project goes into: the catalog's, else that of the project it is made in */
	public Path getDirectory() {
		if (catalog != null)
			return catalog.getDirectory();
		return project != null ? project.getDirectory() : Paths.get("").toAbsolutePath();
	}

	/** @return whether the project was delivered already: its folder is there */
	public boolean isExisting() {
		return Files.isDirectory(getDirectory().resolve(name));
	}

	/** @return whether the name can be the project's: a plain file name, not yet taken unless it may be overwritten */
	public boolean checkName(boolean overwrite, String name) {
		if (name == null || name.isBlank() || !name.equals(Paths.get(name).getFileName().toString()))
			return false;
		return overwrite || !Files.exists(getDirectory().resolve(name));
	}

	/** @return the stations of the project the scan is made in */
	public List<ExportSource> getScenes() {
		return project == null ? List.of() : project.getBatch().getStations();
	}

	public List<Path> getScenePaths() {
		return getScenes().stream().map(station -> station.getPath(false)).toList();
	}

	/** @return the station the project was saved to, or null */
	public ExportSource getScene() {
		return scene;
	}

	/** @return the renderer of the scan's image, once its making has started */
	public OclImageRenderer getRenderer() {
		return renderer;
	}

	/** Makes the scan's image in the background: the points seen from the scan's placement, at the process size. */
	public CompletableFuture<ScanImage> loadImage() {
		renderer = new OclImageRenderer(transform, project);
		activeTasks.incrementAndGet();
		return CompletableFuture.supplyAsync(() -> {
			try {
				ScanImage image = renderer.render(transform, process, ErrorReporter.instance);
				status = image.getStatus();
				return image;
			} finally {
				activeTasks.decrementAndGet();
			}
		});
	}

	/**
	 * Writes the project with the image, when asked to save, in the background, into the output folder when one is
	 * set, else into its folder; the station is kept as the project's. The writing starts after the caller's event:
	 * the import dialog sets the output folder and description right after this call.
	 */
	public CompletableFuture<Void> save(ScanImage image, File imageFile, ExportSource station, boolean save,
			ErrorReporter reporter) {
		scene = station;
		if (!save)
			return CompletableFuture.completedFuture(null);
		activeTasks.incrementAndGet();
		return CompletableFuture.runAsync(() -> {
		}, EventQueue::invokeLater).thenRunAsync(() -> {
			try {
				Path folder = outputDirectory.isEmpty() ? getDirectory() : Paths.get(outputDirectory);
				status = upload(image, folder, reporter, true) ? LoadStatus.SUCCESS : LoadStatus.EXCEPTION;
			} finally {
				activeTasks.decrementAndGet();
			}
		});
	}

	public int getActiveTaskCount() {
		return activeTasks.get();
	}

	/** @return how the last making or saving ended */
	public LoadStatus getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FileType getType() {
		return type;
	}

	public void setType(FileType type) {
		this.type = type;
	}

	public ProcessType getProcessType() {
		return process;
	}

	public void setProcessType(ProcessType process) {
		this.process = process;
	}

	public void setTransform(Transform transform) {
		this.transform = transform;
	}

	public void setOption(boolean option) {
		this.option = option;
	}

	public ScanProject setDescription(String description) {
		this.description = description;
		return this;
	}

	public ScanProject setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
		return this;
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
			lines.add("name=" + escape(name));
			lines.add("type=" + type);
			lines.add("size=" + process.getLabel());
			lines.add("site=" + escape(site));
			lines.add("operator=" + escape(operator));
			lines.add("date=" + escape(date));
			lines.add("description=" + escape(description));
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

	/** @return the value as a properties file holds it: backslashes and line breaks escaped */
	private static String escape(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	/** What the project's making and delivery wrote. */
	public String getLog() {
		return log.toString().trim();
	}
}
