package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads a workbook of shape values (as the detection results export them: a header row of the columns, then a row a
 * shape, the shape's name first) into the shapes of a group: each value becomes the shape's property of its column.
 * The rows that name no shape of the group go to the report.
 */
class FileImporter {

	private final Application app;
	private final Accessory report;

	FileImporter(Application app, Accessory report) {
		this.app = app;
		this.report = report;
	}

	/** @return whether the file is a workbook that can be read */
	static boolean canImport(String path) throws IOException {
		FileMagic magic = FileMagic.valueOf(new File(path));
		return magic == FileMagic.OOXML || magic == FileMagic.OLE2;
	}

	/** @return false when the file can't be read; rows without a shape are reported but don't fail the import */
	boolean importFile(String path, Appearance2 target, Object options) {
		List<AbstractShapeObject> shapes = target.getGroup().getShapes();
		DataFormatter format = new DataFormatter();
		try (Workbook book = WorkbookFactory.create(new File(path), null, true)) {
			Sheet sheet = book.getSheetAt(0);
			Row header = sheet.getRow(0);
			if (header == null)
				return false;
			for (int r = 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				Cell first = row == null ? null : row.getCell(0);
				if (first == null)
					continue;
				String name = format.formatCellValue(first);
				AbstractShapeObject shape = shapes.stream().filter(s -> name.equals(s.getName())).findFirst().orElse(null);
				if (shape == null) {
					report.add(String.valueOf(r + 1), name);
					continue;
				}
				for (int c = 1; c < header.getLastCellNum(); c++)
					if (header.getCell(c) != null && row.getCell(c) != null)
						shape.setProperty(format.formatCellValue(header.getCell(c)), format.formatCellValue(row.getCell(c)));
			}
		} catch (IOException | RuntimeException e) {
			report.add(path, String.valueOf(e.getMessage()));
			AppLog.logger.error(AppLog.stackTraceOf(e));
			return false;
		}
		app.refresh(target.getGroup());
		return true;
	}
}
