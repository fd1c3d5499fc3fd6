/*
 * Ties shared documents (NameMapping entries) to a share workflow by reading share directories
 * from settings and deriving the current user's mode from a translated user id. Each document is
 * then classified by its item state and by whether its creator matches that user. updateActions
 * turns that classification into a SHARE button's state, icon, tooltip and optional listener on a
 * Group, and getShareStatus returns the matching ResultCode for the same cases. The notice methods
 * create a notice through the application notifier, record it on the document list and dismiss it,
 * while copyToDirectory and sendRefusal act on files and then push the document's sync status to
 * the document list. The constructor sets mode, userId and directory, so the other methods depend
 * on what it found.
 */
package unnamed;

import annotations.NotNull;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ShareHandler implements ShareListener {

	/**
	 * Filled once by the static initializer and read by fixed index as a settings key, log text
	 * and message keys.
	 */
	private static final String[] strings;

	private final Application context;

	private final List<Path> paths;
	private final AppPaths2 settings;
	private File directory;
	private String userId;
	private ShareMode mode = ShareMode.USER;

	private ParentFrame frame;

	public ShareHandler(ParentFrame frame, @NotNull AppPaths2 settings, Localizer localizer, @NotNull Application context) {
		this.context = Objects.requireNonNull(context);
		this.settings = Objects.requireNonNull(settings);
		this.frame = frame;

		// Built in settings-list order from the list stored under strings[15], then wrapped
		// unmodifiable so callers of getPaths cannot add or remove entries.
		List<Path> paths = new ArrayList<>();
		for (String input : settings.getList(strings[15])) {
			paths.add(Paths.get(input));
		}
		this.paths = Collections.unmodifiableList(paths);
		// With no configured path the constructor stops here, leaving directory and userId unset
		// and mode at its USER default.
		if (this.paths.isEmpty()) {
			if (AppLog.logger != null)
				AppLog.logger.error(strings[16]);
			return;
		}
		this.directory = getFirstPath().toFile();

		userId = AppPaths2.getInstance().getUserId();
		// The mode is the localizer's translation of the user id, upper-cased; valueOf throws
		// IllegalArgumentException if that text names no ShareMode constant.
		mode = ShareMode.valueOf(localizer.translate(userId).toUpperCase());
		switch (mode) {
		case VALIDATION:

			break;

		case USER:
		case UNDEFINED:

		default:
			break;
		}
	}

	/**
	 * Marca um pedido de validação para um embrulho
	 */
	public void askForValidation(NameMapping dd) {
		NoticeType noticeType = NoticeType.ASK_FOR_VALIDATION;
		Notifier2 notifier = context.getNotifier();
		Notice notice = notifier.createNotice(noticeType, dd);
		notifier.show(notice);
		context.getDocuments().setNotice(dd, notice);
		notifier.dismiss(notice);
	}

	/**
	 * Copia o ficheiro para a primeira diretoria de partilha
	 */
	public void copyToDirectory(NameMapping dd) {
		try {
			// The target is the first configured path passed through resolvePath with false;
			// copyFileToDirectory with true keeps the file's last-modified date.
			String path= getFirstPath().toString();
			String resolvedPath =AppPaths2.getInstance().resolvePath(path, false);
			FileUtils.copyFileToDirectory(dd.getPath().toFile(),new File(resolvedPath),true);

		} catch (IOException e) {

			AppLog.logger.debug(AppLog.stackTrace(e));

		}
		// Runs whether or not the copy failed, so the list status is refreshed from the document
		// either way.
		context.getDocuments().setStatus(dd, dd.getSyncStatus());
	}

	/**
	 * Envia uma mensagem de recusa ao proprietário
	 */
	public void sendRefusal(NameMapping dd) {
		RequestState requestState = RequestState.Refused;
		// Built from a fixed prefix, the Refused state name, another fixed piece and the
		// document's timestamp, then passed as the last argument to ShareFactory.create.
		String details = strings[22] + requestState + strings[17] + dd.getTimestamp();

		try {
			Files.createTempDirectory(FilenameUtils.getBaseName(dd.getPath().toString()));
			DocumentRef documentRef = dd.getDocument(true);

			// A refusal needs the balance group of the document's reference; without one an error
			// is logged and the method returns before the final status update.
			Group balance = null;
			if (documentRef != null) {
				balance = documentRef.getBalance();
			}
			// se o balance não existir
			if (balance == null) {
				AppLog.logger.error(strings[3]);
				return;
			}

			String codeLotNumber =  dd.getName();
			// The document name serves as the lot number, and the original creator and notes are
			// passed along; FILEOK makes the group fire a light modification event globally, any
			// other code shows an error dialog.
			DialogResult dialogResult = ShareFactory.create(null, balance,
					AppPaths2.getInstance(), codeLotNumber, AppPaths2.getInstance().getTempPath(),
					dd.getCreator(), "", dd.getNotes(), dd, true, details);
			if (dialogResult.getCode() == ResultCode.FILEOK) {

				balance.fireChange(ModelEvent.GROUP_MODIFIED_LIGHT,false, ChangeScope.globally);

			}else{
				JOptionPane.showMessageDialog(null,
					Messages.get(strings[2]),
					Messages.get(strings[4]), JOptionPane.ERROR_MESSAGE);

			}

		} catch (IOException e) {
			AppLog.logger.error(strings[6] + e.toString());
		}
		// Reached after success, a non-FILEOK result or an IOException, but not after the
		// missing-balance return.
		context.getDocuments().setStatus(dd, dd.getSyncStatus());
	}

	/**
	 * Marca uma validação de um embrulho
	 */
	public void validate(NameMapping dd) {
		if (context == null)
			return;
		NoticeType noticeType = NoticeType.VALIDATION;
		Notifier2 notifier = context.getNotifier();
		Notice notice = notifier.createNotice(noticeType, dd);
		notifier.show(notice);
		context.getDocuments().setNotice(dd, notice);
		notifier.dismiss(notice);
	}

	/**
	 * Marca uma recusa de um embrulho
	 */
	public void markRefused(NameMapping dd) {
		if (context == null)
			return;
		NoticeType noticeType = NoticeType.REFUSAL;
		Notifier2 notifier = context.getNotifier();
		Notice notice = notifier.createNotice(noticeType, dd);
		notifier.show(notice);
		context.getDocuments().setNotice(dd, notice);
		notifier.dismiss(notice);
	}

	/**
	 * Throws IndexOutOfBoundsException when the settings held no share path.
	 */
	public Path getFirstPath() {
		return paths.get(0);

	}

	public List<Path> getPaths() {
		return paths;
	}

	/**
	 * PENDING, REFUSED and VALIDATED count as resolved; ERROR, UDEFINED, any other state and a
	 * null document give false.
	 */
	public boolean isResolved(NameMapping dd) {
		if (dd == null) {
			AppLog.logger.error(strings[21] + dd + strings[0]);
			return false;
		}
		ItemState itemState = dd.getItemState();
		switch (itemState) {
		case PENDING:
		case REFUSED:
		case VALIDATED:
			return true;
		case ERROR:
		case UDEFINED:
		default:
			return false;
		}
	}

	/**
	 * Validation mode allows every document; other modes allow only documents whose creator equals
	 * the current user id.
	 */
	public boolean isAllowedFor(NameMapping dd) {

		if ((!mode.equals(ShareMode.VALIDATION)) && (!isOwnedBy(dd)))
			return false;
		return true;
	}

	@Override
	public boolean isOwnedBy(NameMapping dd) {
		// Needs userId, which the constructor sets only when a share path exists.
		return userId.equals(dd.getCreator());
	}

	public boolean isValidationMode() {

		if (mode.equals(ShareMode.VALIDATION))
			return true;
		return false;
	}

	public ShareMode getMode() {
		return mode;
	}

	/**
	 * Finds the document at the group's share path and configures the group's SHARE button from
	 * its state; returns false for no share path, no document, a missing state on a non-deleted
	 * document, or a state that yields no icon text or tooltip.
	 */
	public boolean updateActions(Group balance) {

		ButtonFactory proxy = balance.getAction(EventType.SHARE);
		String packfile = ShareUtils.getSharePath(balance.getPath());
		if ((packfile == null) || packfile.equals("")) {

			return false;
		}

		Path searchPath = Paths.get(packfile);
		NameMapping dd = context.getDocuments().findDocument(searchPath);

		boolean isHandled = true;

		// The group is marked busy before classification and this method does not clear it.
		balance.setBusy(true);
		// A deleted document counts as handled without touching the button; a missing document or
		// state clears the button text and returns false.
		if ((dd == null) || (dd.getSyncStatus() == ChangeType.DELETED) || (dd.getItemState() == null)) {
			isHandled = false;
			if ((dd != null) && (dd.getSyncStatus() == ChangeType.DELETED))
				isHandled = true;
			else
				proxy.setText((String) null);

		} else {
			ItemState itemState = dd.getItemState();
			// Example: a PENDING document by another user in VALIDATION mode gets ENABLED,
			// INPENDING, a title and a listener that opens it; in USER mode it matches no branch,
			// iconText stays null and the method returns false.
			AccessState desiredState = proxy.state;
			ActionListener action = null;
			String tooltip = null;
			String iconText = null;
			Messages title = Messages.NONE;
			switch (itemState) {
			case REFUSED:

				desiredState = AccessState.DISABLED;
				if (isOwnedBy(dd)) {
					iconText = strings[9];
					tooltip = strings[5];
					balance.setState(ResultCode.INREFUSED, true);
					break;
				}
				if (isValidationMode() && (!isOwnedBy(dd))) {
					iconText = strings[7];
					tooltip = strings[20];
					balance.setState(ResultCode.OUTREFUSED, true);
					action = ShareUtils.createRefuseAction(dd, context);
					break;
				}
				break;
			case VALIDATED:
				desiredState = AccessState.DISABLED;
				if (isOwnedBy(dd)) {
					iconText = strings[1];
					tooltip = strings[18];
					balance.setState(ResultCode.INVALIDATED, true);
					break;
				}

				if (isValidationMode() && (!isOwnedBy(dd))) {
					iconText = strings[10];
					tooltip = strings[11];
					balance.setState(ResultCode.OUTVALIDATED, true);
					// Deletes the document's file, logs any failure, and refreshes the document
					// list in both cases.
					action = event -> {
						Path toDeleteFile = dd.getPath();
						try {
							Files.delete(toDeleteFile);
						} catch (IOException ex) {
							if (AppLog.logger != null)
								AppLog.logger.error(strings[8] + dd.getPath() + "\n" + ex.toString());
						}
						context.getDocuments().refresh();
					};
					break;
				}
				break;
			case PENDING:
				if (isOwnedBy(dd)) {
					iconText = strings[13];
					tooltip = strings[19];
					balance.setState(ResultCode.OUTPENDING, true);
					desiredState = AccessState.DISABLED;
					break;
				}
				if (isValidationMode() && (!isOwnedBy(dd))) {
					desiredState = AccessState.ENABLED;
					iconText = strings[12];
					tooltip = strings[14];
					balance.setState(ResultCode.INPENDING, true);
					title = new Messages(strings[23]);
					action = event -> context.openDocument(dd);
				}
				break;

			case UDEFINED:
			default:
				break;
			}
			// Written before the icon check, so unhandled cases still keep the chosen state.
			proxy.state = desiredState;
			if ((iconText == null) || (tooltip == null)) {
				isHandled = false;
			} else {
				// Icon size 16 with empty text; a listener is added only in the non-owner
				// validation branches.
				proxy.setIconSize(16).setText("").setTooltip(new Messages(tooltip)).setTitle(title);

				if (action != null)
					proxy.addAction(action);

			}

		}
		return isHandled;
	}

	@Override
	@NotNull
	public ResultCode getShareStatus(NameMapping dd) {
		// In and out swap for PENDING: the owner's pending document gives OUTPENDING and others
		// INPENDING, while REFUSED and VALIDATED give IN for the owner; a null item state returns
		// null.
		ItemState itemState = dd.getItemState();
		if (itemState == null) {
			return null;
		}
		switch (itemState) {
		case REFUSED:
			return isOwnedBy(dd) ? ResultCode.INREFUSED : ResultCode.OUTREFUSED;
		case VALIDATED:
			return isOwnedBy(dd) ? ResultCode.INVALIDATED : ResultCode.OUTVALIDATED;
		case PENDING:
			return isOwnedBy(dd) ? ResultCode.OUTPENDING : ResultCode.INPENDING;
		case UDEFINED:
		case ERROR:
		default:
			return ResultCode.NONE;
		}
	}

	static {
		// Entries from both passes go into one array in order, so the second blob's indices
		// continue after the first's.
		String[] initialStrings = new String[24];
		int count = 0;
		// each blob holds length-prefixed entries; the length of its first entry is given separately
		String[] packed = { "", "" };
		int[] firstLengths = { 27, 19 };
		int[] passKeys = { 79, 86 };

		// Decode the strings
		for (int pass = 0; pass < packed.length; pass++) {
			String blob = packed[pass];
			int passKey = passKeys[pass];
			// The first entry's length comes from firstLengths; after each entry the next
			// character gives the following entry's length and offset steps past it.
			int entryLength = firstLengths[pass];
			int offset = 0;
			while (true) {
				if (blob.isEmpty()) break;
				char[] key = blob.substring(offset, offset + entryLength).toCharArray();
				int currentKey;
				for (int i1 = 0; i1 < key.length; i1++) {
					// Each character is XORed with the pass key XOR a seven-value cycle chosen by
					// position, e.g. position 9 uses case 2, so with pass key 79 the mask is 79 ^
					// 127 = 48.
					currentKey = switch (i1 % 7) {
					case 0 -> 4;
					case 1 -> 104;
					case 2 -> 127;
					case 3 -> 93;
					case 4 -> 100;
					case 5 -> 78;
					default -> 88;
					};
					key[i1] = (char) (key[i1] ^ (passKey ^ currentKey));
				}
				initialStrings[count++] = new String(key).intern();
				offset += entryLength;
				if (offset >= blob.length())
					break;
				entryLength = blob.charAt(offset);
				offset++;
			}
		}
		strings = initialStrings;
	}

}
