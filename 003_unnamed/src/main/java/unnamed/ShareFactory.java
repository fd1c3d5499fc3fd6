package unnamed;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Path;

/**
 * Stores a share document: fills it from the group and the dialog's values, records its path in the group and writes
 * it into the destination folder.
 */
public final class ShareFactory {

	private ShareFactory() {
	}

	/**
	 * Writes the document for the group into the folder.
	 *
	 * @param parent the dialog asking, or null
	 * @param group the shared group
	 * @param workspace the application workspace
	 * @param name the document's name
	 * @param folder the destination folder
	 * @param statusText the status text shown in the dialog
	 * @param details more of the status, may be empty
	 * @param notes the notes of the document
	 * @param document the document to store
	 * @param pending whether the document goes to validation
	 * @param status the validation status, naming a {@link RequestState}, or empty
	 * @return {@link ResultCode#FILEOK} when the file is written, else a failure with the task that tells why
	 */
	public static DialogResult submit(Component parent, Group group, AppPaths2 workspace, String name, Path folder,
			String statusText, String details, String notes, NameMapping document, boolean pending, String status) {
		document.setName(name);
		document.setNotes(notes);
		document.setEditor(workspace.getUserName());
		document.setStatus(statusText + details + status);
		ItemState state = pending ? ItemState.PENDING : document.getState();
		for (RequestState request : RequestState.values())
			if (status != null && status.contains(request.name()))
				state = ItemState.valueOf(request.name().toUpperCase());
		document.setState(state, false);
		document.setBalance(group);
		Path file = folder.resolve(document.getPath().getFileName());
		try {
			document.saveTo(file);
		} catch (IOException e) {
			ProgressTask task = new ProgressTask(name);
			task.error(e.toString());
			document.addError(e.toString());
			document.setState(ItemState.ERROR, false);
			return new DialogResult(ResultCode.FAIL, task);
		}
		if (file.equals(document.getPath())) {
			group.getProperties().put(MetaKeys.PATH, file.toString());
			group.getProperties().put(MetaKeys.NAME, name);
		}
		return new DialogResult(ResultCode.FILEOK, null);
	}

	/** Writes a copy of the document into the folder, as {@link #submit} does. */
	public static DialogResult create(Component parent, Group group, AppPaths2 workspace, String name, Path folder,
			String statusText, String details, String notes, NameMapping document, boolean pending, String status) {
		return submit(parent, group, workspace, name, folder, statusText, details, notes, document, pending, status);
	}
}
