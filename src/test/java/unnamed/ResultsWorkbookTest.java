/*
 * Writes xlsx workbooks of shapes with ReportWriter in a temporary folder and reads them back with
 * FileImporter into a group of shapes bound to an appearance. Rows are matched to shapes by name,
 * values come back as text, and rows naming no shape of the group are listed in the Accessory
 * report. shape() makes an anonymous AbstractShapeObject with a name and a width property.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The workbooks of the detection results: exported by ReportWriter, read back into the shapes by FileImporter. */
class ResultsWorkbookTest {

	@TempDir
	Path dir;

	private static AbstractShapeObject shape(String name, Object width) {
		AbstractShapeObject shape = new AbstractShapeObject() {
		};
		shape.setName(name);
		shape.setProperty("width", width);
		return shape;
	}

	@Test
	void valuesGoBackToTheShapesOfTheSameNameAndUnknownRowsAreReported() throws Exception {
		String sheet = dir.resolve("results.xlsx").toString();
		// writeSheet takes the shapes, the columns to export, the file path and the sheet name,
		// and returns true on success; canImport then recognises the written file.
		assertTrue(ReportWriter.writeSheet(List.of(shape("wall", 2.5), shape("door", 0.9)), new String[] { "name", "width" },
				sheet, "shapes"));
		assertTrue(FileImporter.canImport(sheet));

		Group group = new Group();
		Appearance2 appearance = new Appearance2(null);
		appearance.setGroup(group);
		AbstractShapeObject wall = shape("wall", null);
		// Only wall is in the group, so the door row has no shape to go to.
		group.getItems().add(wall);
		Accessory report = new Accessory();
		assertTrue(new FileImporter(new AppContext3(), report).importFile(sheet, appearance, null));
		// The width 2.5 returns as the string "2.5". The door row is named in the report, while
		// wall, which was matched, is not.
		assertEquals("2.5", wall.getProperty("width"));
		assertTrue(report.getText().contains("door"));
		assertFalse(report.getText().contains("wall"));
	}

	@Test
	void aReportReplacesTheRowOfAShapeAndAddsTheOthers() throws Exception {
		String source = dir.resolve("source.xlsx").toString(), target = dir.resolve("target.xlsx").toString();
		ReportWriter.writeSheet(List.of(shape("wall", 2.5)), new String[] { "name", "width" }, source, "shapes");
		// writeReport returns null on success. The target is built from the source workbook, with
		// wall's row now holding 3.0 and a new row added for roof.
		assertNull(ReportWriter.writeReport(List.of(shape("wall", 3.0), shape("roof", 7.0)), source, target));

		Group group = new Group();
		Appearance2 appearance = new Appearance2(null);
		appearance.setGroup(group);
		AbstractShapeObject wall = shape("wall", null), roof = shape("roof", null);
		group.getItems().addAll(List.of(wall, roof));
		Accessory report = new Accessory();
		new FileImporter(new AppContext3(), report).importFile(target, appearance, null);
		// Whole numbers return without a fractional part: 3.0 reads as "3" and 7.0 as "7". Every
		// row found its shape, so the report text stays empty.
		assertEquals("3", wall.getProperty("width"));
		assertEquals("7", roof.getProperty("width"));
		assertEquals("", report.getText());
	}

	@Test
	void aFileThatIsNoWorkbookIsNotImported() throws Exception {
		Path text = Files.writeString(dir.resolve("notes.xlsx"), "no workbook");
		// A text file with an xlsx name is refused by both canImport and importFile, and
		// importFile still writes a message to the report.
		assertFalse(FileImporter.canImport(text.toString()));
		Group group = new Group();
		Appearance2 appearance = new Appearance2(null);
		appearance.setGroup(group);
		Accessory report = new Accessory();
		assertFalse(new FileImporter(new AppContext3(), report).importFile(text.toString(), appearance, null));
		assertFalse(report.getText().isBlank());
		// writeReport returns a non-null result when its source is not a workbook.
		assertNotNull(ReportWriter.writeReport(List.of(), text.toString(), dir.resolve("out.xlsx").toString()));
	}
}
