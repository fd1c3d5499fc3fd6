/*
 * Tests SampleIndex and its loaders on temporary folders. The index file gives a threshold and the
 * key names, and each key's samples come from a "<name>.samples" file with four numbers per line.
 * Keys form a tree by name prefix, which can be walked depth first or level by level. A folder
 * without an index file loads as null.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SampleIndexTest {

	@Test
	void aProjectLoaderReadsTheKeysAndSamplesOfItsIndexFolder(@TempDir Path dir) throws IOException {
		// The file gives a threshold of 2 and two keys, r0 and r, each named after the key prefix.
		Files.writeString(dir.resolve(SampleIndex.INDEX_FILE), "threshold=2\nkey.r0=3\nkey.r=1\n");
		Files.writeString(dir.resolve("r.samples"), "0 0 0 0\n");
		// The empty line is skipped and the last number of each line is its kind, so r0 holds two
		// samples of kind 3 and one of kind 1.
		Files.writeString(dir.resolve("r0.samples"), "1 2 3 3\n1.5 2 3 3\n\n4 5 6 1\n");

		DialogOwner loader = new DialogOwner(null, dir, "scan", "index", true);

		SampleIndex index = loader.getIndex();
		assertEquals(2, loader.getIndexLoader().config.threshold);
		assertEquals(2, index.keyStore().keyCount());
		// The record count adds up both files: one line from r and three from r0.
		assertEquals(4, index.keyStore().recordCount());
		List<PointKey> keys = new ArrayList<>();
		index.keyStore().forEachKey(keys::add);
		assertEquals(List.of("r", "r0"), keys.stream().map(PointKey::getName).collect(Collectors.toList()));
		PointKey key = keys.get(1);
		// The key is opened before its samples are streamed and closed after.
		key.open();
		Map<Integer, Long> kinds = key.samples(1, false).collect(Collectors.groupingBy(SamplePoint::getKind, Collectors.counting()));
		assertEquals(Map.of(3, 2L, 1, 1L), kinds);
		assertEquals(2, key.samples(2, false).count());
		key.close(true);
	}

	@Test
	void theKeysAreTraversedDepthFirstOrByDepth(@TempDir Path dir) {
		Properties keys = new java.util.Properties();
		for (String name : List.of("r1", "r01", "r", "r0"))
			keys.setProperty(SampleIndex.KEY_PREFIX + name, "1");
		SampleIndex index = new SampleIndex(dir, keys);
		List<String> depthFirst = new ArrayList<>();
		List<String> byDepth = new ArrayList<>();

		// r01 extends r0, which extends r, so the depth-first walk visits it before the sibling
		// r1.
		index.getTraverser().traverse(TraversalOrder.DEPTH_FIRST, k -> depthFirst.add(k.getName()), new TraversalFilter(), false);
		// The breadth-first visitor's answer decides whether the walk goes on. It adds each name
		// and returns false once three are held, so the walk stops after r1 and never reaches r01,
		// one level deeper.
		index.getTraverser().traverse(TraversalOrder.BREADTH_FIRST, k -> byDepth.add(k.getName()) && byDepth.size() < 3, new TraversalFilter(), false);

		assertEquals(List.of("r", "r0", "r01", "r1"), depthFirst);
		assertEquals(List.of("r", "r0", "r1"), byDepth);
		// r01 sits two levels below r, giving a maximum depth of 2.
		assertEquals(2, index.getMaxDepth());
	}

	@Test
	void aFolderWithoutIndexFileHoldsNoIndex(@TempDir Path dir) {
		assertNull(new IndexLoader<>(SampleIndex.class, dir).load());
	}
}
