/*
 * Tests how ProjectDocument keeps section states. Items shown differently from their group are
 * recorded by reloadSections and shown the same way again in a fresh group by addSections. A flag
 * entry follows the group's 3D visibility, and reset forgets the active group. loadedGroup builds
 * a group with named items, and document ties a document to that group.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The section states of a project document: how its group and items were shown, kept and shown again. */
class ProjectDocumentTest {

	private static Group loadedGroup(String... itemNames) {
		Group group = new Group();
		// The Appearance2 is dropped at once; only its setGroup call on the group counts here.
		new Appearance2(null).setGroup(group);
		for (String name : itemNames) {
			AudioSettings item = new AudioSettings();
			item.setName(name);
			group.getItems().add(item);
		}
		return group;
	}

	private static ProjectDocument document(Group group) {
		ProjectDocument document = new ProjectDocument(Path.of("site.msz"), DocumentKind.ImportedFiles);
		document.setActiveGroup(group);
		// originTime is copied from the group so the document and the group carry the same time.
		document.originTime = group.getTime();
		return document;
	}

	@Test
	void theItemsShownOtherwiseThanTheirGroupAreShownSoAgainInTheNextLoad() {
		Group first = loadedGroup("pipe", "valve");
		// The valve is hidden in the map, given the marker name "leak" and marked, which sets it
		// apart from its group.
		first.getItems().get(1).setDrawnInMap(false, false);
		first.getItems().get(1).setMarkerName("leak");
		first.getItems().get(1).setMarked(true, false, false);
		ProjectDocument saved = document(first);
		saved.reloadSections();
		// Sections are keyed by a long. Only the valve differs from its group, so the one section
		// records just that item.
		SectionState section = saved.getSections().get(0L);
		assertEquals(1, section.items.size());
		assertEquals("valve", section.items.get(0).label);

		Group next = loadedGroup("pipe", "valve");
		ProjectDocument reloaded = document(next);
		// The saved sections go onto a new group of the same item names.
		reloaded.addSections(saved.getSections(), true);
		AudioSettings valve = next.getItems().get(1);
		assertFalse(valve.isDrawnInMap());
		// The valve's hidden-in-map state, its drawing, its mark and its marker name all come
		// back.
		assertTrue(valve.isDrawn() && valve.isMarked());
		assertEquals("leak", valve.getMarker().getName());
		// The pipe, which matched its group, stays drawn in the map.
		assertTrue(next.getItems().get(0).isDrawnInMap());
	}

	@Test
	void hidingTheGroupIsWhatItsDocumentRowShows() {
		Group group = loadedGroup("pipe");
		ProjectDocument document = document(group);
		// flagEntry1 reads TRUE while the group is shown in 3D and FALSE after it is hidden, and
		// hiding the group hides its item too.
		assertEquals(Boolean.TRUE, document.getValue(document.flagEntry1));
		group.setDrawnIn3D(false, false);
		assertEquals(Boolean.FALSE, document.getValue(document.flagEntry1));
		assertFalse(group.getItems().get(0).isDrawnIn3D());
	}

	@Test
	void resetForgetsTheDocumentsGroup() {
		ProjectDocument document = document(loadedGroup("pipe"));
		document.reset();
		assertNull(document.getActiveGroup());
	}
}
