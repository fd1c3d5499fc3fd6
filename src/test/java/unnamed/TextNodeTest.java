/*
 * Tests TextNode blocks of Tag rows: layout by arrange, filtering of items by their tags, pointer
 * picking in paint, and clipping of a long header name. A Bond set as the model stands for the
 * block's day. Paint picks the block under the pointer on an editable day but not on a day owned
 * by another user.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.MousePoint;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class TextNodeTest {

	/**
	 * Makes a block named "block" with one Tag per key, using the key for both text arguments and
	 * the current time for both calendars.
	 */
	private static TextNode blockWithTags(String... keys) {
		TextNode block = new TextNode("block");
		for (String key : keys)
			block.children.add(new Tag(key, key, Calendar.getInstance(), Calendar.getInstance()));
		return block;
	}

	@Test
	void arrangePutsEachRowBelowTheHeader() {
		TextNode block = blockWithTags("a", "b");
		assertTrue(block.arrange(10));
		Margins layout = block.getLayout();
		// With arrange(10) and two rows, row 0 sits at 10 + headerHeight and row 1 one rowHeight
		// lower.
		assertEquals(10 + layout.headerHeight, block.children.get(0).yPos);
		assertEquals(10 + layout.headerHeight + layout.rowHeight, block.children.get(1).yPos);
	}

	@Test
	void anItemPassesOnlyWhenItCarriesEveryTag() {
		TextNode block = blockWithTags("a", "b");
		AudioSettings item = new AudioSettings();
		item.getProperties().put("a", "1");
		// With only tag "a" the item fails; once "b" is added it carries both tags and passes.
		assertFalse(block.acceptAll(item));
		item.getProperties().put("b", "2");
		assertTrue(block.acceptAll(item));
	}

	@Test
	void paintPicksTheBlockUnderThePointerOfAnEditableDay() {
		TextNode block = blockWithTags("a");
		block.model = new Bond(new Date());
		block.arrange(0);
		BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		PickResult hit = new PickResult(null);
		// After arrange(0), the point (5, 5) lies in the block, so paint returns true and records
		// the block in the pick result; (5, 95) lies beyond the block and misses.
		assertTrue(block.paint(true, new MousePoint(5, 5), g, Calendar.getInstance(), null, hit, 300));
		assertSame(block, hit.node);
		PickResult miss = new PickResult(null);
		assertFalse(block.paint(true, new MousePoint(5, 95), g, Calendar.getInstance(), null, miss, 300));
		g.dispose();
	}

	@Test
	void aLongNameIsDrawnWithinTheHeaderRow() {
		TextNode block = new TextNode("A LONG NAME FOR THE HEADER OF THIS BLOCK");
		block.model = new Bond(new Date());
		block.arrange(0);
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		block.paint(true, null, g, Calendar.getInstance(), null, new PickResult(null), 400);
		g.dispose();
		int header = block.getLayout().headerHeight, inside = 0, below = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				// A text pixel is one with non-zero alpha and black colour; the image starts fully
				// transparent, so only drawn black pixels count.
				boolean text = (argb >>> 24) != 0 && (argb & 0xFFFFFF) == 0;
				if (text && y < header)
					inside++;
				else if (text)
					below++;
			}
		assertTrue(inside > 0);
		// No text pixel may lie at or below headerHeight, so the long name must stay within the
		// header row instead of spilling below.
		assertEquals(0, below);
	}

	@Test
	void aBlockOfADayOwnedByAnotherUserIsNotPicked() {
		TextNode block = blockWithTags("a");
		// The owner is the current user name with "-other" appended, so it cannot equal the
		// current user.
		block.model = new Bond(System.getProperty("user.name") + "-other", "day", "", 0L, MatrixFactory.identity());
		BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		PickResult hit = new PickResult(null);
		assertFalse(block.paint(true, new MousePoint(5, 5), g, Calendar.getInstance(), null, hit, 300));
		assertNull(hit.node);
		g.dispose();
	}
}
