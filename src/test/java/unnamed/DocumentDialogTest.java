/*
 * Stores groups into share documents through ShareFactory.submit and checks the round trip. The
 * group is marked stored and records the document path. The registry finds the document from the
 * group or from its path, and a reload returns its name, notes and state. Deleting changes the
 * sync status. The tests also check which states ShareHandler treats as resolved and what a write
 * into an unusable folder gives. Most tests start a new AppContext3 so the getInstance calls below
 * have a context.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Storing a group in a share document, as the share dialog's confirm does, and finding it again. */
class DocumentDialogTest {

	@TempDir
	Path folder;

	/**
	 * Creates a Subscriptions document named name.share in the given folder, with fixed notes that
	 * the later checks read back.
	 */
	private static NameMapping newDocument(Path folder, String name) {
		NameMapping document = NameMapping.create(folder.resolve(name + ".share"), DocumentKind.Subscriptions, null);
		document.setNotes("checked twice");
		return document;
	}

	@Test
	void storedDocumentIsFoundFromItsGroup() throws Exception {
		new AppContext3();
		Group group = new Group();
		group.setName("Survey");
		assertFalse(group.isStored());
		// Before it is stored, the group has no document to load.
		assertNull(DocumentDialog.loadDocument(group));

		NameMapping document = newDocument(folder, "Survey");
		DialogResult result = ShareFactory.submit(null, group, AppPaths2.getInstance(), "Survey", folder, "v1", "",
				"checked twice", document, true, RequestState.Pending.name());

		// The last argument is a RequestState name. Pending reads back as ItemState.PENDING.
		assertEquals(ResultCode.FILEOK, result.getCode());
		assertTrue(Files.isRegularFile(document.getPath()));
		assertTrue(group.isStored());
		assertEquals(document.getPath(), Paths.get(group.getString(MetaKeys.PATH)));

		AppContext3.getInstance().getDocumentRegistry().add(document);
		// Once the document is registered, loadDocument returns that same document for the group.
		assertEquals(document, DocumentDialog.loadDocument(group));

		NameMapping read = NameMapping.load(document.getPath());
		assertEquals("Survey", read.getName());
		assertEquals("checked twice", read.getNotes());
		assertEquals(ItemState.PENDING, read.getState());
	}

	@Test
	void unknownDocumentIsReadFromItsFileAndDeletedWithIt() throws Exception {
		new AppContext3();
		NameMapping document = newDocument(folder, "Other");
		ShareFactory.submit(null, new Group(), AppPaths2.getInstance(), "Other", folder, "", "", "",
				document, false, RequestState.Validated.name());

		// This document was never added to the registry, yet find still returns it from its path.
		NameMapping found = AppContext3.getInstance().getDocumentRegistry().find(document.getPath());
		assertNotNull(found);
		assertEquals(ItemState.VALIDATED, found.getState());
		assertTrue(found.delete());
		assertEquals(ChangeType.DELETED, found.getSyncStatus());
		// A second delete returns false. A path with no file behind it gives null.
		assertFalse(found.delete());
		assertNull(AppContext3.getInstance().getDocumentRegistry().find(folder.resolve("none.share")));
	}

	@Test
	void onlyAnsweredOrPendingDocumentsAreResolved() {
		new AppContext3();
		ShareHandler handler = new ShareHandler(new ParentFrame(), AppPaths2.getInstance(), new Localizer(java.util.List.of()),
				Application.getInstance());
		NameMapping document = newDocument(folder, "Doc");
		document.setState(ItemState.PENDING, false);
		// PENDING counts as resolved, ERROR does not, and a null document is not resolved.
		assertTrue(handler.isResolved(document));
		document.setState(ItemState.ERROR, false);
		assertFalse(handler.isResolved(document));
		assertFalse(handler.isResolved(null));
	}

	@Test
	void failedWriteGivesTheTaskThatTellsWhy() throws Exception {
		// A plain file stands where the folder should be, so the document cannot be written there.
		// submit then returns FAIL with a failed task, and the document state becomes ERROR.
		Path blocked = Files.createFile(folder.resolve("file"));
		NameMapping document = newDocument(blocked, "Bad");
		DialogResult result = ShareFactory.submit(null, new Group(), AppPaths2.getInstance(), "Bad", blocked, "", "", "",
				document, false, "");
		assertEquals(ResultCode.FAIL, result.getCode());
		assertTrue(result.getTask().isFailed());
		assertEquals(ItemState.ERROR, document.getState());
	}
}
