package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The share documents the program knows: those stored or opened in this session, found by their path; a document
 * that is not known yet is read from its file. Each may carry the notice last given about it.
 */
public class ShareDocuments {

	private final List<NameMapping> documents = new ArrayList<>();
	private final Map<NameMapping, Notice> notices = new HashMap<>();

	/** @return the document stored at the given path, or null when there is none */
	public synchronized NameMapping find(Path path) {
		Path key = path.toAbsolutePath().normalize();
		for (NameMapping document : documents)
			if (document.getPath().toAbsolutePath().normalize().equals(key))
				return document;
		if (!Files.isRegularFile(key))
			return null;
		try {
			NameMapping document = NameMapping.load(path);
			documents.add(document);
			return document;
		} catch (IOException | IllegalArgumentException e) {
			AppLog.logger.error(AppLog.describe(e));
			return null;
		}
	}

	public NameMapping findDocument(Path path) {
		return find(path);
	}

	/** Registers the document, once. */
	public synchronized void add(NameMapping document) {
		if (!documents.contains(document))
			documents.add(document);
	}

	/** Writes the document's changes to its file. */
	public void update(NameMapping document) {
		add(document);
		try {
			document.save();
			document.setSyncStatus(ChangeType.UP_TO_DATE);
		} catch (IOException e) {
			document.addError(e.toString());
			AppLog.logger.error(AppLog.describe(e));
		}
	}

	public synchronized void setNotice(NameMapping document, Notice notice) {
		notices.put(document, notice);
	}

	public synchronized Notice getNotice(NameMapping document) {
		return notices.get(document);
	}

	public void setStatus(NameMapping document, ChangeType status) {
		document.setSyncStatus(status);
	}

	/**
	 * Answers the notice about the document: it is dropped; to subscribe registers the document, to update reads it
	 * again from its file.
	 */
	public synchronized void apply(NameMapping document, ItemOperation operation) {
		notices.remove(document);
		if (operation == ItemOperation.SUBSCRIBE)
			add(document);
		else if (operation == ItemOperation.UPDATE && documents.remove(document))
			find(document.getPath());
	}

	/** Marks the documents whose files are gone as deleted. */
	public synchronized void refresh() {
		for (NameMapping document : documents)
			if (!Files.exists(document.getPath()))
				document.setSyncStatus(ChangeType.DELETED);
	}

	public synchronized List<NameMapping> getDocuments() {
		return new ArrayList<>(documents);
	}
}
