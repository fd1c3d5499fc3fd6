/*
 * Checks that a click in a tag row's check column, once confirmed, moves a day between tags.
 * clickAndConfirm builds a tree of root, group row and one row per tag, with the tag's tick set if
 * it already holds the day. It then shows that tree in a TreeTableDialog with a TreeMouseHandler
 * for the day, project and owning tag. It presses the mouse in column 1 of the clicked tag's row
 * and presses the dialog's default button.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.jupiter.api.Test;

class TreeMouseHandlerTest {

	/** Ticks or unticks the check of the row in the tag tree, as a click in its second column does, and confirms. */
	private static void clickAndConfirm(Bond day, Project3 project, BaseNode2 group, Tag owner, Tag clicked) {
		ViewNode root = new ViewNode(new RootNode(), false, false);
		ViewNode groupRow = new ViewNode(group, false, false);
		for (Tag tag : group.getTags())
			groupRow.getChildren().add(new ViewNode(tag, tag.getMembers().contains(day), true));
		root.getChildren().add(groupRow);
		TreeTableDialog dialog = new TreeTableDialog(null, new TreeModel(root), "tags");
		try {
			JXTreeTable table = dialog.getTreeTable();
			// Rows exist only for visible nodes, so the tree is expanded before the tag rows are
			// searched by index.
			table.expandAll();
			table.addMouseListener(new TreeMouseHandler(table, day, project, owner, dialog));
			int row = 0;
			// Rows are scanned from the top until one wraps the clicked tag; that tag must be
			// among the group's tags, or getPathForRow runs out of rows.
			while (((ViewNode) table.getPathForRow(row).getLastPathComponent()).getUserObject() != clicked)
				row++;
			Rectangle cell = table.getCellRect(row, 1, true);
			// A single button-1 press at the centre of the check cell in column 1 is the event the
			// handler reacts to.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0L, 0, (int) cell.getCenterX(), (int) cell.getCenterY(), 1,
					false, MouseEvent.BUTTON1));
			dialog.getRootPane().getDefaultButton().doClick();
		} finally {
			dialog.dispose();
		}
	}

	@Test
	void tickingATagMovesTheDayToItAndUntickingTakesItOut() {
		Bond day = new Bond(new Date());
		Project3 project = new Project3(null);
		BaseNode2 zones = new BaseNode2("zones");
		Tag north = new Tag("N", "north", null, null);
		Tag south = new Tag("S", "south", null, null);
		zones.getTags().add(north);
		zones.getTags().add(south);
		project.getGroups().add(zones);
		north.bindTo(day);

		// The day starts in north; ticking south with north as owner moves it, leaving north
		// empty.
		clickAndConfirm(day, project, zones, north, south);
		assertEquals(List.of(day), south.getMembers());
		assertTrue(north.getMembers().isEmpty());

		// With south now the owner, clicking its own ticked row unticks it and removes the day.
		clickAndConfirm(day, project, zones, south, south);
		assertTrue(south.getMembers().isEmpty());
	}
}
