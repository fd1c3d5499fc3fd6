package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.json.Json;
import javax.json.JsonWriter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The entry dialog's tree of the data folder: what it lists, selects, marks and writes. */
class TreeTableDialog2Test {

	@TempDir
	Path dir;

	private ProjectState2 state() throws Exception {
		Files.createDirectories(dir.resolve("chairs"));
		ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("chairs/stool.png").toFile());
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("chairs/armchair.png").toFile());
		return new ProjectState2(dir);
	}

	@Test
	void selectsTheEntryOfATitleAndWritesTheMarkedOnes() throws Exception {
		ProjectState2 state = state();
		TreeTableModel model = new TreeTableModel(state.getRenderer(), List.of("title"), List.of("Title"));
		TreeTable table = new TreeTable(model, new TreeCellRenderer(List.of(), null, 500, 23), 23);
		state.bindTable(table);

		DialogResult2 stool = state.findNode("stool");
		table.setRoot(model.findNode(stool, null));
		assertSame(stool, table.getSelectedResult());
		assertEquals(Path.of("chairs", "stool.png"), stool.getRelativePath());
		assertEquals(128, stool.getIcon().getIconWidth());

		stool.setMarked(true);
		assertEquals(List.of(Path.of("chairs", "stool.png").toString()), state.getItems());
		StringWriter out = new StringWriter();
		try (JsonWriter writer = Json.createWriter(out)) {
			state.write(writer);
		}
		assertEquals(2, Json.createReader(new java.io.StringReader(out.toString())).readArray().size());
		assertEquals(true, out.toString().contains("\"marked\":true"));
	}

	@Test
	void findsNothingForAnUnknownTitleOrAMissingFolder() throws Exception {
		assertNull(state().findNode("table"));
		ProjectState2 empty = new ProjectState2(dir.resolve("none"));
		assertEquals(0, empty.getRenderer().getChildCount());
		TreeTableModel model = new TreeTableModel(empty.getRenderer(), List.of("title"), List.of("Title"));
		TreeTable table = new TreeTable(model, new TreeCellRenderer(List.of(), null, 500, 23), 23);
		table.setRoot(null);
		assertNull(table.getSelectedResult());
	}
}
