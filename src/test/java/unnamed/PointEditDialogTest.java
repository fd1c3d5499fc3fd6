package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/**
 * The rules the point edit dialog rests on: its table edits copies of the item's points, a fixed point or a locked
 * item can't be changed, and only new or editable points of an unlocked item may be deleted. (The dialog itself
 * can't be built here: its icons go through BuildInfo, whose static block stops on the blank string table.)
 */
class PointEditDialogTest {

	private static AudioSettings item() {
		AudioSettings item = new AudioSettings();
		ItemEntry fixed = new ItemEntry(ObjectType.STRUCTURE, "A", 1L, 0, 0, 0, false, "", true);
		fixed.setEditable(false);
		item.addPoint(fixed);
		item.addPoint(new ItemEntry(ObjectType.USER_DEFINED, "B", 2L, 1, 2, 3, true, "", true));
		return item;
	}

	private static PointTable tableOf(AudioSettings item) {
		PointTable table = new PointTable(item);
		item.getEntries().forEach(table::addPoint);
		return table;
	}

	@Test
	void tableEditsCopiesOfTheEditablePoints() {
		AudioSettings item = item();
		PointTable table = tableOf(item);
		TableModel model = table.getTableModel();
		int name = PointColumns.nameColumn.getIndex();
		assertFalse(model.isCellEditable(0, name));
		assertTrue(model.isCellEditable(1, name));
		assertFalse(model.isCellEditable(1, PointColumns.idColumn.getIndex()));

		model.setValueAt("Renamed", 1, name);
		model.setValueAt(7.5, 1, PointColumns.XColumn.getIndex());
		assertEquals("Renamed", table.getPoints().get(1).getName());
		assertEquals(7.5, table.getPoints().get(1).getX());
		assertEquals(3.0, table.getPoints().get(1).getZ());
		assertEquals("B", item.getPoint(1).getName());

		item.getPoint(1).copyFrom(table.getPoints().get(1));
		assertEquals("Renamed", item.getPoint(1).getName());
		assertEquals(2L, item.getPoint(1).getId());

		table.getTableModel().removeRow(0);
		assertEquals(1, table.getPoints().size());
		assertNull(table.getPointModel().getPointAt(-1));
	}

	@Test
	void lockedItemIsNotEditable() {
		AudioSettings item = item();
		item.setLocked(true);
		assertFalse(tableOf(item).getTableModel().isCellEditable(1, PointColumns.nameColumn.getIndex()));
	}

	@Test
	void onlyNewOrEditablePointsOfAnUnlockedItemMayBeDeleted() {
		AudioSettings item = item();
		assertEquals(AccessState.DISABLED, item.getDeleteState(0));
		assertEquals(AccessState.ENABLED, item.getDeleteState(1));
		assertEquals(AccessState.ENABLED, item.getDeleteState(2));
		item.setLocked(true);
		assertEquals(AccessState.DISABLED, item.getDeleteState(1));
	}
}
