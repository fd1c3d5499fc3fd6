package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.commons.io.FilenameUtils;

/**
 * One row of the scan tools' file tables: a scan file (or one scan of an E57 file), the name it is exported
 * under and the state of its export. Its status is a {@link RowStatus} code.
 */
public class Progress {

	/** A progress consumer that ignores the progress. */
	public static final BiConsumer<Long, Long> NO_OP = (done, total) -> {
	};

	final FileTableModel2 model;
	File file;
	FileType type;
	final String label;
	String baseName;
	int id;
	int order;
	String comment;
	String outputName;
	String position = "";
	int status = RowStatus.UNDEFINED.getCode();
	int state;
	int stage;
	int code;
	final Config listener = new Config(false);

	protected Progress() {
		this(null, null, FileType.UNDEFINED, "", 0, -1, "");
	}

	public Progress(FileTableModel2 model, File file, FileType type, String name, int id, int order, String comment) {
		this.model = model;
		this.file = file;
		this.type = type;
		this.label = name;
		this.baseName = file == null ? name : FilenameUtils.getBaseName(file.getName());
		this.id = id;
		this.order = order;
		this.comment = comment;
		this.outputName = baseName;
	}

	/** The type of a scan file from its extension: E57 or PTX, else undefined. */
	static FileType typeOf(File file) {
		return FileType.E57.matches(file) ? FileType.E57 : FileType.PTX.matches(file) ? FileType.PTX : FileType.UNDEFINED;
	}

	/**
	 * The rows of {@code file}: one for each scan of an E57 file, else one; the ids are taken from {@code ids}.
	 * The naming flags are those of {@link #update}.
	 */
	public static List<Progress> scan(File file, Counter ids, Options options, FileTableModel2 model, boolean withLabel,
			boolean lowerCase, boolean withId, boolean withType, boolean withSuffix, boolean normalize) {
		List<Progress> rows = new ArrayList<>();
		FileType type = typeOf(file);
		if (type == FileType.UNDEFINED) {
			return rows;
		}
		if (type == FileType.E57) {
			Collection<ScanPoint> scans = E57Reader.open(file, false).getLayers();
			for (ScanPoint scan : scans) {
				Progress row = new Progress(model, file, type, scan.name, ids.get(), -1, "");
				row.position = scan.translation.x + " " + scan.translation.y + " " + scan.translation.z;
				rows.add(row);
				ids.increment();
			}
		} else {
			rows.add(new Progress(model, file, type, FilenameUtils.getBaseName(file.getName()), ids.get(), -1, ""));
			ids.increment();
		}
		for (Progress row : rows) {
			row.update(row.id, withLabel, lowerCase, withId, withType, withSuffix, normalize);
			row.process(options);
		}
		return rows;
	}

	/** The rows that can't be exported: those not ready. */
	public static List<Progress> selectExportable(List<Progress> rows, Object filter) {
		List<Progress> invalid = new ArrayList<>();
		for (Progress row : rows) {
			if (row.status != RowStatus.READY.getCode()) {
				invalid.add(row);
			}
		}
		return invalid;
	}

	/** Marks the rows that share an export name as duplicates (the others ready again) and returns them. */
	public static List<Progress> findDuplicates(List<Progress> rows, Object filter) {
		Map<String, Integer> counts = new HashMap<>();
		for (Progress row : rows) {
			counts.merge(row.outputName, 1, Integer::sum);
		}
		List<Progress> duplicates = new ArrayList<>();
		for (Progress row : rows) {
			if (counts.get(row.outputName) > 1) {
				row.status = RowStatus.DUPLICATEPOSITION.getValue();
				duplicates.add(row);
			} else if (row.status == RowStatus.DUPLICATEPOSITION.getValue()) {
				row.status = RowStatus.READY.getCode();
			}
		}
		return duplicates;
	}

	public static void prepareDirectory(Path target) throws IOException {
		Files.createDirectories(target);
	}

	/**
	 * Names the row's export: its file's base name, then (when asked) its scan label, its number {@code index}
	 * and its type, in lower case or with every character but letters, digits, '-' and '_' replaced.
	 */
	public void update(int index, boolean withLabel, boolean lowerCase, boolean withId, boolean withType, boolean withSuffix,
			boolean normalize) {
		String name = baseName;
		if (withLabel && label != null && !label.isEmpty() && !label.equals(baseName)) {
			name += "_" + label;
		}
		if (withId) {
			name += "_" + index;
		}
		if (withType || withSuffix) {
			name += "_" + type.name().toLowerCase();
		}
		if (lowerCase) {
			name = name.toLowerCase();
		}
		if (normalize) {
			name = name.replaceAll("[^A-Za-z0-9_-]", "_");
		}
		outputName = name;
	}

	/** Checks the row before its export: ready when its file can be read. @return whether the status changed */
	public boolean process(Options options) {
		int before = status;
		status = file != null && file.canRead() ? RowStatus.READY.getCode() : RowStatus.UNDEFINED.getCode();
		return status != before;
	}

	/**
	 * Exports the row into the folder {@code target}: its file copied under the export name (with {@code prefix}
	 * in front), kept when it exists and {@code overwrite} is off. Sets the code to 1 on success.
	 */
	public boolean export(Path target, String prefix, Options options, boolean overwrite, Object task) throws IOException {
		Path out = target.resolve((prefix == null ? "" : prefix) + outputName + "." + FilenameUtils.getExtension(file.getName()));
		if (Files.exists(out) && !overwrite) {
			setStage(1);
			return false;
		}
		Files.createDirectories(target);
		Files.copy(file.toPath(), out, StandardCopyOption.REPLACE_EXISTING);
		code = 1;
		order = id;
		listener.setProgress(100);
		return true;
	}

	public File getFile() {
		return file;
	}

	public File getSource() {
		return file;
	}

	/** The folder of the row's file. */
	public Path getSourcePath() {
		return file.getAbsoluteFile().getParentFile().toPath();
	}

	public Path getPath() {
		return file.toPath();
	}

	public String getName() {
		return label;
	}

	public String getDisplayName() {
		return getName();
	}

	public String getFileName() {
		return file.getName();
	}

	public String getExtension() {
		return FilenameUtils.getExtension(file.getName());
	}

	public FileType getType() {
		return type;
	}

	public FileType getFileType() {
		return type;
	}

	public FileType getFormat() {
		return type;
	}

	public String getMedia() {
		return type.name();
	}

	public String getLabel() {
		return comment;
	}

	public long getSize() {
		return file.length();
	}

	public int getId() {
		return id;
	}

	public int getJobIndex() {
		return id;
	}

	public String getOutputName() {
		return outputName;
	}

	public String getPosition() {
		return position;
	}

	public int getStatus() {
		return status;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getOrder() {
		return order;
	}

	public int getCode() {
		return code;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public void advance(int steps) {
		stage += steps;
	}

	/** The row's progress view. */
	public Config getListener() {
		return listener;
	}

	public Config getStatusListener() {
		return listener;
	}

	public void setProgress(float value) {
		listener.setProgress(value);
	}

	public void setMessage(String message) {
		listener.setMessage(message);
	}

	public String describe() {
		return file + (label == null || label.isEmpty() ? "" : " [" + label + "]");
	}

	@Override
	public String toString() {
		return describe();
	}

	/** The row's file, as a path (the scan file table's FILEPATH column). */
	public String getFilePath() {
		return file.getPath();
	}

	public String getFileExt() {
		return getExtension();
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setFileType(FileType type) {
		this.type = type;
	}

	public void setPath(String path) {
		file = new File(path);
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
