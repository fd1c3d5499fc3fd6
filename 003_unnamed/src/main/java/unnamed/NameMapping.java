package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * A share document: the file that records a group shared by its owner, with its name, date, owner and editor, notes,
 * the status text of its validation, and where the validation stands. It is kept as a properties file at its path.
 */
public class NameMapping {

	private static final String NAME = "name", DATE = "date", CREATOR = "creator", EDITOR = "editor", PROFILE = "profile",
			COLUMNS = "columns", USER_PROFILE = "userProfile", NOTES = "notes", STATUS = "status", STATE = "state",
			KIND = "kind", PROJECT = "project";

	private final Path path;
	private final Properties values = new Properties();
	private ChangeType syncStatus = ChangeType.NEW;
	private final List<String> errors = new ArrayList<>();
	private Group balance;

	private NameMapping(Path path) {
		this.path = path;
	}

	/** @return a new document of the given kind, for the given project, to be stored at the given path */
	public static NameMapping create(Path path, DocumentKind kind, App project) {
		NameMapping document = new NameMapping(path);
		document.values.setProperty(KIND, kind.getName());
		if (project != null && project.getFile() != null)
			document.values.setProperty(PROJECT, project.getFile().toString());
		return document;
	}

	/** @return the document stored at the given path */
	public static NameMapping load(Path path) throws IOException {
		NameMapping document = new NameMapping(path);
		try (InputStream in = Files.newInputStream(path)) {
			document.values.load(in);
		}
		document.syncStatus = ChangeType.UP_TO_DATE;
		return document;
	}

	/** Writes the document to the given file. */
	public void saveTo(Path file) throws IOException {
		if (file.getParent() != null)
			Files.createDirectories(file.getParent());
		try (OutputStream out = Files.newOutputStream(file)) {
			values.store(out, null);
		}
	}

	public void save() throws IOException {
		saveTo(path);
	}

	/** Deletes the document's file. @return whether there was a file to delete */
	public boolean delete() {
		try {
			boolean deleted = Files.deleteIfExists(path);
			if (deleted)
				syncStatus = ChangeType.DELETED;
			return deleted;
		} catch (IOException e) {
			AppLog.logger.error(AppLog.describe(e));
			return false;
		}
	}

	/** @return the group the document records; a new one named as the document when it has none and one is asked for */
	public Group toBalance(boolean create) {
		if (balance == null && create) {
			balance = new Group();
			balance.setName(getName());
			balance.getProperties().put(MetaKeys.PATH, path.toString());
			balance.getProperties().put(MetaKeys.NAME, getName());
		}
		return balance;
	}

	public void setBalance(Group balance) {
		this.balance = balance;
	}

	/** @return a reference to the group the document records */
	public DocumentRef getDocument(boolean create) {
		Group group = toBalance(create);
		return group == null ? null : new DocumentRef(group);
	}

	public Path getPath() {
		return path;
	}

	private void set(String key, String value) {
		if (value == null)
			values.remove(key);
		else
			values.setProperty(key, value);
	}

	public String getName() {
		return values.getProperty(NAME);
	}

	public void setName(String name) {
		set(NAME, name);
	}

	public Date getDate() {
		String time = values.getProperty(DATE);
		return time == null ? null : new Date(Long.parseLong(time));
	}

	public void setDate(Date date) {
		set(DATE, date == null ? null : Long.toString(date.getTime()));
	}

	/** @return the time of the document's date, 0 when it has none */
	public long getTimestamp() {
		Date date = getDate();
		return date == null ? 0 : date.getTime();
	}

	public String getCreator() {
		return values.getProperty(CREATOR);
	}

	/** @return who made the document and when, as the notices show it */
	public String getAccountAndTime() {
		Date date = getDate();
		return (getCreator() == null ? "" : getCreator()) + (date == null ? "" : ", " + java.text.DateFormat.getDateTimeInstance().format(date));
	}

	public void setCreator(String creator) {
		set(CREATOR, creator);
	}

	public void setEditor(String editor) {
		set(EDITOR, editor);
	}

	public void setProfile(String profile) {
		set(PROFILE, profile);
	}

	public void setColumns(String columns) {
		set(COLUMNS, columns);
	}

	public void setUserProfile(String userProfile) {
		set(USER_PROFILE, userProfile);
	}

	public String getNotes() {
		return values.getProperty(NOTES, "");
	}

	public void setNotes(String notes) {
		set(NOTES, notes);
	}

	/** @return the status text of the document's validation */
	public String getStatus() {
		return values.getProperty(STATUS, "");
	}

	public void setStatus(String status) {
		set(STATUS, status);
	}

	/** @return where the document's validation stands, or null when it was never sent */
	public ItemState getState() {
		String state = values.getProperty(STATE);
		return state == null ? null : ItemState.valueOf(state);
	}

	public ItemState getItemState() {
		return getState();
	}

	/** Sets where the validation stands; a null state clears it. The caller saves the document when it is asked to. */
	public void setState(ItemState state, boolean save) {
		set(STATE, state == null ? null : state.name());
		if (save && Files.exists(path)) {
			try {
				save();
			} catch (IOException e) {
				AppLog.logger.error(AppLog.describe(e));
			}
		}
	}

	/** @return the document's file against what the registry knows of it */
	public ChangeType getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(ChangeType syncStatus) {
		this.syncStatus = syncStatus;
	}

	public void addError(String error) {
		errors.add(error);
	}

	public List<String> getErrors() {
		return errors;
	}

	public void clearErrors() {
		errors.clear();
	}
}
