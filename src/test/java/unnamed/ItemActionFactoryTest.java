package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The answers to the share notices (the notice panels themselves stop on their blank icon paths). */
class ItemActionFactoryTest {

	@TempDir
	Path folder;

	private NameMapping newDocument(String name, String notes) {
		NameMapping document = NameMapping.create(folder.resolve(name + ".share"), DocumentKind.Subscriptions, null);
		document.setName(name);
		document.setCreator("ana");
		document.setNotes(notes);
		return document;
	}

	@Test
	void answeringARefusalDropsItsNoticeAndClosesItsPanel() {
		AppContext3 context = new AppContext3();
		NameMapping document = newDocument("Doc", "wrong scale");
		context.getDocuments().setNotice(document, new Notice("REFUSAL: Doc"));
		boolean[] closed = { false };
		ItemTaskFactory.createListener(document, context, () -> closed[0] = true).actionPerformed(null);

		assertNull(context.getDocuments().getNotice(document));
		assertTrue(closed[0]);
	}

	@Test
	void updateReadsTheChangedDocumentAgainAndSubscribeKeepsIt() throws Exception {
		ShareDocuments documents = new ShareDocuments();
		NameMapping document = newDocument("Doc", "first");
		document.save();
		NameMapping known = documents.find(document.getPath());
		document.setNotes("second");
		document.save();

		documents.apply(known, ItemOperation.IGNORE);
		assertSame(known, documents.find(document.getPath()));
		documents.apply(known, ItemOperation.UPDATE);
		NameMapping updated = documents.find(document.getPath());
		assertNotSame(known, updated);
		assertEquals("second", updated.getNotes());

		documents.apply(newDocument("Other", "third"), ItemOperation.SUBSCRIBE);
		assertEquals(2, documents.getDocuments().size());
	}
}
