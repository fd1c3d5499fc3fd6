package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the validation result of each folder, one line a folder: path;faults; and the shapes of the detection
 * results to spreadsheets, one row a shape.
 */
class ReportWriter {
	private final File target;

	ReportWriter(File target) {
		this.target = target;
	}

	boolean write(Map<File, ?> results) {
		try (PrintWriter out = new PrintWriter(target, "UTF-8")) {
			for (Map.Entry<File, ?> e : results.entrySet()) {
				Object v = e.getValue();
				String faults = v instanceof Object[]
						? Arrays.stream((Object[]) v).filter(Objects::nonNull).map(String::valueOf).collect(Collectors.joining(","))
						: String.valueOf(v);
				out.println(e.getKey().getAbsolutePath() + ";" + faults);
			}
			return true;
		} catch (IOException e) {
			AppLog.logger.error(e.toString());
			return false;
		}
	}

	/** The columns of a sheet when none are set: the shape's name, type and amount. */
	private static final String[] DEFAULT_COLUMNS = { "name", "type", "amount" };

	/**
	 * Writes the shapes to a new workbook at {@code path}, on one sheet: a header row of the columns, then one row a
	 * shape (the shape's property of the column's name, else the value at that path of the shape).
	 *
	 * @return false when the file can't be written
	 */
	static boolean writeSheet(List<AbstractShapeObject> items, String[] columns, String path, String sheetName) {
		try (Workbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(path)) {
			Sheet sheet = sheetName == null || sheetName.isEmpty() ? book.createSheet() : book.createSheet(sheetName);
			sheet.setDefaultColumnWidth(AppSettings.columnWidth);
			sheet.setDefaultRowHeightInPoints(AppSettings.columnHeight);
			String[] cols = columns == null || columns.length == 0 ? DEFAULT_COLUMNS : columns;
			Row header = sheet.createRow(0);
			for (int c = 0; c < cols.length; c++)
				header.createCell(c).setCellValue(cols[c]);
			for (AbstractShapeObject item : items)
				fill(sheet.createRow(sheet.getLastRowNum() + 1), cols, item);
			book.write(out);
			return true;
		} catch (IOException | RuntimeException e) {
			AppLog.logger.error(AppLog.stackTraceOf(e));
			return false;
		}
	}

	/**
	 * Replaces the rows of the shapes in the workbook {@code source} (the row whose first cell holds the shape's
	 * name, else a new row at the end of the first sheet; its header row names the columns) and writes the workbook
	 * to {@code target}.
	 *
	 * @return null on success, else the message of the failure
	 */
	static String writeReport(List<AbstractShapeObject> items, String source, String target) {
		try (InputStream in = new FileInputStream(source); Workbook book = WorkbookFactory.create(in)) {
			Sheet sheet = book.getNumberOfSheets() == 0 ? book.createSheet() : book.getSheetAt(0);
			Row header = sheet.getRow(0);
			if (header == null) {
				header = sheet.createRow(0);
				for (int c = 0; c < DEFAULT_COLUMNS.length; c++)
					header.createCell(c).setCellValue(DEFAULT_COLUMNS[c]);
			}
			String[] cols = new String[Math.max(header.getLastCellNum(), 0)];
			for (int c = 0; c < cols.length; c++)
				cols[c] = header.getCell(c) == null ? "" : header.getCell(c).toString();
			for (AbstractShapeObject item : items) {
				Row row = null;
				for (int r = 1; r <= sheet.getLastRowNum() && row == null; r++) {
					Row candidate = sheet.getRow(r);
					Cell first = candidate == null ? null : candidate.getCell(0);
					if (first != null && first.toString().equals(String.valueOf(value(item, cols[0]))))
						row = candidate;
				}
				fill(row != null ? row : sheet.createRow(sheet.getLastRowNum() + 1), cols, item);
			}
			try (OutputStream out = new FileOutputStream(target)) {
				book.write(out);
			}
			return null;
		} catch (IOException | RuntimeException e) {
			AppLog.logger.error(AppLog.stackTraceOf(e));
			return e.getMessage() == null ? e.toString() : e.getMessage();
		}
	}

	private static void fill(Row row, String[] cols, AbstractShapeObject item) {
		for (int c = 0; c < cols.length; c++) {
			Object value = value(item, cols[c]);
			Cell cell = row.getCell(c) == null ? row.createCell(c) : row.getCell(c);
			if (value instanceof Number)
				cell.setCellValue(((Number) value).doubleValue());
			else
				cell.setCellValue(value == null ? "" : value.toString());
		}
	}

	private static Object value(AbstractShapeObject item, String column) {
		Object value = item.getProperty(column);
		return value != null || column.isEmpty() ? value : Evaluator.evaluate(column, item);
	}
}
