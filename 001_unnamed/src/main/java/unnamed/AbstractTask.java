package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * A task shown as a form: its rows are keys read and written through the task's own members; it works on the file
 * of its path, tells its issues in its status text, and runs by copying its files.
 */
public abstract class AbstractTask implements RowContext {

	/** The file where the task keeps what it produced. */
	protected File dataFile;
	/** The status text: the issues of the form, or what went wrong. */
	protected String status = "";
	private Path path;

	public Path getPath() {
		return path;
	}

	public boolean setPath(Path path) {
		this.path = path;
		refreshIssues();
		return true;
	}

	public boolean isPathUnset() {
		return path == null;
	}

	/** @return whether the file of the path is there */
	public boolean targetExists() {
		return path != null && Files.isRegularFile(path);
	}

	/** @return whether the file of the path is there and of its kind: then what the task works on is asked for */
	public boolean isSourceRequired() {
		return targetExists() && ExportUtil.TYPE_COLUMN.accept(path.toFile());
	}

	public File getTempFile() {
		return dataFile;
	}

	public String getLogText() {
		return status;
	}

	public boolean setStatus(String status) {
		this.status = status;
		return true;
	}

	/** Tells the observers of the row that its text changed from {@code old}. */
	protected void updateItemText(EntrySource item, String old) {
		Object value = getValue(item);
		if (value == null ? old != null : !value.equals(old))
			publishValue(item, value);
	}


	protected abstract boolean copyFiles();

	/** Sets the status text to the issues of the form as it stands. */
	protected abstract void refreshIssues();

	public abstract Stream<EntrySource> streamItems();

	@Override
	public Stream<EntrySource> items() {
		return streamItems();
	}

	protected abstract String getDescription();

	protected abstract String getHelpText();
}
