package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveLoaderTest {

	@TempDir
	Path dir;

	@Test
	void aSavedGroupReadsBackEntryByEntry() throws Exception {
		Group site = new Group();
		site.setName("site");
		site.getProperties().put("kind", "survey");
		AudioSettings pump = new AudioSettings();
		pump.setName("pump");
		site.addItem(pump);
		Group north = new Group();
		north.setName("north");
		site.add(north);
		Path file = dir.resolve("site.msz2");

		assertTrue(new BalanceSaver(site, file.toFile(), FileType.MSZ2, true, false, false, false, false, null, null, null,
				null, null, false, null, null, null).save());

		ArchiveFileSystem fs = new ArchiveFileSystem(file, MountOption.AUTO_MOUNT);
		List<Path> entries = fs.list(EntryFilter.FILES).collect(Collectors.toList());
		assertEquals(List.of("/header", "/item0", "/0/header"), entries.stream().map(Path::toString).collect(Collectors.toList()));
		PropertyMap header = Group.readProperties(new java.io.DataInputStream(fs.newInputStream(entries.get(0))), null, null);
		Group parent = new Group();
		Group read = DocumentRef.create(null, header, null, null, null, null, new DocumentRef(parent), false, false).getBalance();
		assertEquals("site", read.getName());
		assertEquals("survey", read.getProperties().get("kind"));
		assertSame(parent, read.getParent());
		EntryModel model = new EntryModel(0, new EntryReader(fs.newInputStream(entries.get(1))), entries.get(1));
		assertEquals("pump", ItemFactory.create(new ItemSource(model, null, true, null, null, null)).getName());
		assertEquals("north", Group.readProperties(new java.io.DataInputStream(fs.newInputStream(entries.get(2))), null, null).get("name"));
	}

	@Test
	void anArchiveWithoutGroupsOrAFileThatIsNoArchiveIsSkipped() throws Exception {
		Path empty = dir.resolve("empty.msz2");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(empty))) {
			zip.putNextEntry(new ZipEntry("north/"));
		}
		Path text = Files.writeString(dir.resolve("notes.msz2"), "no archive");
		for (Path path : new Path[] { empty, text }) {
			TaskContext task = new TaskContext(null, path.toFile());
			assertFalse(ImportWorker.importFile(task));
			assertEquals(1, task.getSkippedCount());
		}
	}
}
