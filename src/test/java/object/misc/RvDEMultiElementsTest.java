/*
 * Tests a selection of several elements of a project's element tree. The checks cover
 * RvDEMultiElements' counts and orphan lists, the delete button of its PM_RvDEElements panel, its
 * context menu, and PM_Helper.deleteElements. Each test builds items and groups under the default
 * group. It then checks where deletion moves them: into the recycle bin, which is child 1 of the
 * root group, or out of the tree once they are already in the bin.
 */
package object.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import app.appstate.RvAppState;
import app.de.RvDEElement;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemGroup;
import app.project.RvProject;
import beltatra.ContextualMenuMultiDEElements;
import event.RvContextMenuEvent;
import main.MySurveyAppState;
import properties.PM_Helper;
import properties.PM_RvDEElements;
import util.components.popup.IRvMenuItem;
import util.components.popup.RvMenuItem;

class RvDEMultiElementsTest
{
	final MySurveyAppState appState = new MySurveyAppState(null, null);
	final RvProject project = new RvProject("site", "1", Path.of("site"));
	final RvDEItemGroup defaultGroup = project.getDE().getDefaultGroup();
	/**
	 * Child 1 of the root group serves as the recycle bin in every assertion below.
	 */
	final RvDEItemGroup bin = project.getDE().getRootGroup().getChild(1);

	{
		// Runs for each new test instance, so each test gets its own app state as the current one.
		RvAppState.setCurrent(appState);
	}

	RvDEItem item(String name, RvDEItemGroup group)
	{
		RvDEItem item = new RvDEItem(appState, project);
		item.introduceToDE(group, name, true, true, true, false);
		return item;
	}

	RvDEItemGroup group(String name)
	{
		return project.getDE().createGroup(name, defaultGroup.getGroupStructureNode()).getItemGroup();
	}

	/**
	 * Walks the component tree depth first and gathers every button, so buttons nested in
	 * sub-panels are found too.
	 */
	static List<AbstractButton> buttons(Component c, List<AbstractButton> found)
	{
		if (c instanceof AbstractButton b)
			found.add(b);
		if (c instanceof Container box)
			for (Component child : box.getComponents())
				buttons(child, found);
		return found;
	}

	@Test
	void thePanelOfASelectionCountsItAndDeletesItIntoTheRecycleBin()
	{
		RvDEItem a = item("A", defaultGroup);
		RvDEItemGroup g = group("G");
		RvDEItem b = item("B", g);
		item("C", g);
		RvDEMultiElements selection = new RvDEMultiElements(new ArrayList<>(List.<RvDEElement> of(a, g, b)));
		// B is not an orphan because its group G is selected as well; only A and G are top-level
		// in the selection.
		assertEquals(List.of(a), selection.getOrphanItems());
		assertEquals(List.of(g), selection.getOrphanGroups());
		assertEquals("3", selection.getValue(RvDEMultiElements.ElementsProperty.COUNTSELECTED));
		// Four are impacted: A, G and B, plus C, which lies in G without being selected.
		assertEquals("4", selection.getValue(RvDEMultiElements.ElementsProperty.COUNTIMPACTED));

		AbstractButton delete = buttons(new PM_RvDEElements().createPanel(selection), new ArrayList<>()).stream()
				.filter(btn -> btn.getText().equals("PM_RvDEElements.ttc.deleteElements")).findFirst().orElseThrow();
		delete.doClick();
		assertSame(bin, a.getParent());
		assertSame(bin, g.getParent());
		// B stays inside G: only the top-level elements move to the bin, and G carries its content
		// with it.
		assertSame(g, b.getParent());
	}

	@Test
	void aLockedSelectionCannotBeDeletedUnlessItIsInTheRecycleBin()
	{
		RvDEItem a = item("A", defaultGroup);
		a.setLocked(true);
		RvDEMultiElements selection = new RvDEMultiElements(new ArrayList<>(List.<RvDEElement> of(a)));
		assertFalse(selection.selectedElementsDeleteable());
		AbstractButton delete = buttons(new PM_RvDEElements().createPanel(selection), new ArrayList<>()).stream()
				.filter(btn -> btn.getText().equals("PM_RvDEElements.ttc.deleteElements")).findFirst().orElse(null);
		// A locked selection gets no delete button, and its context menu holds a single entry.
		assertNull(delete);
		assertEquals(1, ContextualMenuMultiDEElements.getContextualMenuItems(new RvContextMenuEvent(selection), appState).size());

		bin.addItem(a);
		List<IRvMenuItem> menu = ContextualMenuMultiDEElements.getContextualMenuItems(new RvContextMenuEvent(selection), appState);
		// Once the item is in the bin, the context menu still has one entry; it is unlocked before
		// that entry runs.
		assertEquals(1, menu.size(), "no views for what lies in the recycle bin, only delete");
		a.setLocked(false);
		((RvMenuItem) menu.get(0)).run();
		assertNull(a.getParent(), "deleted for good from the recycle bin");
	}

	@Test
	void theDefaultGroupIsNotDeletedButEmptiedIntoTheRecycleBin()
	{
		RvDEItem a = item("A", defaultGroup);
		RvDEItemGroup g = group("G");
		// Deleting the default group returns true and keeps the group under the root, while its
		// content A and G moves to the bin. A call with nothing to delete returns false.
		assertTrue(PM_Helper.deleteElements(new ArrayList<>(), new ArrayList<>(List.of(defaultGroup))));
		assertSame(project.getDE().getRootGroup(), defaultGroup.getParent());
		assertSame(bin, a.getParent());
		assertSame(bin, g.getParent());
		assertFalse(PM_Helper.deleteElements(new ArrayList<>(), new ArrayList<>()));
	}
}
