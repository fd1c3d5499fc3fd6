/*
 * Tests ResourceLoader. processEntry reads one entry from an Input, builds the item its type name
 * calls for, adds it to the scene group and counts it by type. load refuses input that lacks a
 * scene or a header. ImportWorker skips an empty file. Problems are counted on a Task reporter
 * instead of being thrown.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceLoaderTest {

	@TempDir
	Path dir;

	@Test
	void anEntryBecomesAnItemOfTheSceneGroupCountedByType() throws Exception {
		// Entries are written as UTF strings, a type name followed by an item name. The third
		// string is a type name the loader does not know.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("AudioSettings");
		out.writeUTF("pump");
		out.writeUTF("NoSuchKind");
		Group scene = new Group();
		Task reporter = new Task();
		PropertyMap counts = new PropertyMap();
		AtomicInteger processed = new AtomicInteger(), failed = new AtomicInteger();
		Input in = new Input(new ByteArrayInputStream(bytes.toByteArray()));

		// Of the many arguments, only the scene reference, the reporter, the type counts and the
		// processed and failed counters are given; the rest are null or false. The call returns
		// the built item, here an AudioSettings named "pump".
		AudioSettings pump = ResourceLoader.processEntry(in, null, null, null, null, null, null, null, false, false,
				new DocumentRef(scene), null, null, null, null, reporter, null, counts, processed, failed);
		assertEquals("pump", pump.getName());
		assertSame(pump, scene.getItems().get(0));
		// counts is keyed by the item's type id, so one item of that type gives 1.
		assertEquals(1, counts.get(pump.getTypeId()));
		assertEquals(1, processed.get());

		// The unknown type yields null and one reported error, and adds nothing to the scene.
		assertNull(ResourceLoader.processEntry(in, null, null, null, null, null, null, null, false, false,
				new DocumentRef(scene), null, null, null, null, reporter, null, counts, processed, failed));
		assertEquals(1, reporter.getErrorCount());
		assertEquals(1, scene.getItems().size());
	}

	@Test
	void aLoadWithoutSceneOrHeaderIsReportedAndAnImportOfSuchAFileSkipped() throws Exception {
		Task reporter = new Task();
		ResourceLoader loader = new ResourceLoader(null, null, "site", reporter);
		// Without a scene reference in the settings, load returns null. With a scene but an empty
		// stream, and so no header, it returns null again. Each time one error is reported.
		assertNull(loader.load(new Input(new ByteArrayInputStream(new byte[0]))));
		loader.settings.scene = new DocumentRef(new Group());
		assertNull(loader.load(new Input(new ByteArrayInputStream(new byte[0]))));
		assertEquals(2, reporter.getErrorCount());

		// An empty .msz file makes importFile return false and counts it as skipped.
		Path empty = Files.write(dir.resolve("site.msz"), new byte[0]);
		Group target = new Group();
		Appearance2 appearance = new Appearance2(null);
		appearance.setGroup(target);
		TaskContext task = new TaskContext(null, empty.toFile());
		task.setAppearance(appearance);
		assertFalse(ImportWorker.importFile(task));
		assertEquals(1, task.getSkippedCount());
	}
}
