/*
 * Tests groups in three ways: a round trip of their values through a keyed row, placement data
 * that stays cached until a reload, and an entity's fixed groups and selection.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import geometry.Matrix4;

class GroupTest {

	@Test
	void keepsItsValuesThroughItsRecordRow() {
		Group parent = new Group();
		parent.setId(7);
		Group group = new Group();
		parent.add(group);
		group.setId(12);
		group.setName("walls");
		group.setCategory(DocumentKind.ImportedFiles);
		group.setColor(Color.RED);
		group.setActive(true);

		// The row stores the parent by its id as a long, so the parent set to 7 reads back as 7L.
		PropertyMap row = group.toKeyedList();
		assertEquals(7L, row.get("parent"));
		Group read = Group.fromKeyedList(row);
		assertEquals(12, read.getId());
		assertEquals("walls", read.getName());
		assertEquals(DocumentKind.ImportedFiles, read.getCategory());
		assertEquals(Color.RED, read.getColor());
		// The group read back sits one level below its parent, so its level is 1.
		assertEquals(1, read.getLevel());
		assertEquals(true, read.isActive());
		assertEquals(group.getCreated(), read.getCreated());
		// The group was never changed after creation, so it reads back with no modified time while
		// its created time is kept.
		assertNull(read.getModified());
		group.setColor(new Color(255, 0, 0, 128));
		// An alpha of 128 survives the round trip, so the stored colour keeps its alpha.
		assertEquals(128, Group.fromKeyedList(group.toKeyedList()).getColor().getAlpha());
	}

	@Test
	void givesItsPlacementRowByRowAsReloaded() {
		Group group = new Group();
		Matrix4 m = new Matrix4();
		m.setIdentity();
		// With the identity matrix and m03 set to 5, data[3] is 5 and data[15] is 1, which shows
		// the data is laid out row by row.
		m.m03 = 5;
		group.getProperties().put(Document2.MATRIX, m);
		float[] data = group.getMatrixData();
		assertEquals(5f, data[3]);
		assertEquals(1f, data[15]);
		// Changing the matrix after it was read does not change the data until reload is called.
		m.m03 = 6;
		assertEquals(5f, group.getMatrixData()[3]);
		group.reload();
		assertEquals(6f, group.getMatrixData()[3]);
	}

	@Test
	void worldMakesEachFixedGroupOnceAndFallsBackToTheDefault() {
		Entity world = new Entity(3, "site");
		// Asking twice for the recycle bin gives the same instance, with the matching category.
		assertSame(world.getGroup(DocumentKind.RecycleBin), world.getGroup(DocumentKind.RecycleBin));
		assertEquals(DocumentKind.RecycleBin, world.getGroup(DocumentKind.RecycleBin).getCategory());
		// With nothing selected, asking without a fallback gives null and asking with one gives
		// the default group.
		assertNull(world.getSelection(false));
		assertSame(world.getDefaultGroup(), world.getSelection(true));
		Group picked = world.getGroup(DocumentKind.ImportedFiles);
		world.setSelection(picked, true);
		assertSame(picked, world.getSelection(false));
	}
}
