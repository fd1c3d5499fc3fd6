package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * The project's import area: the files of its folder, each NEW, OUTDATED (changed since it was imported),
 * UP_TO_DATE or DELETED (imported, then removed from the folder), shown in the table of the import dialog.
 */
public class ImportModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	/** Where the area is, whether it is read, and whether the files imported as they stand are left out. */
	public static class Settings {
		public Path path;
		public boolean enabled, ignoreImported;
	}

	public static final Settings importSettings = new Settings();

	private static class Row {
		boolean selected = true;
		ChangeType state = ChangeType.NEW;
		String path, name;
		long modified;
	}

	public final JTable table = new JTable(this);
	private final List<Row> rows = new ArrayList<>();
	private List<Row> shown = new ArrayList<>();
	/** The time each imported file had when it was imported, by path. */
	private final Map<String, Long> imported = new HashMap<>();
	private String exclusion = "", filter = "";
	private boolean exact;

	/** Leaves the column out of the table (the data stays in the model). */
	public void addColumn(int index) {
		for (TableColumn column : Collections.list(table.getColumnModel().getColumns()))
			if (column.getModelIndex() == index) {
				table.removeColumn(column);
				return;
			}
	}

	/** The number of files in each state (indexed by {@link ChangeType#getIndex()}); none when the area is off. */
	public int[] countsFor(boolean enabled) {
		int[] counts = new int[ChangeType.values().length];
		if (enabled)
			rows.forEach(row -> counts[row.state.getIndex()]++);
		return counts;
	}

	/**
	 * Shows only the files not under {@code exclusion} whose name is {@code text} ({@code exact}) or holds it (an
	 * empty text keeps all); the table is refreshed at once when {@code refresh}.
	 */
	public void applyFilter(String exclusion, String text, boolean exact, boolean refresh) {
		this.exclusion = exclusion;
		this.filter = text.toLowerCase(Locale.ROOT);
		this.exact = exact;
		if (refresh)
			show();
	}

	/** Reads the area's folder again and compares its files with those imported. */
	public void reload() {
		rows.clear();
		if (importSettings.enabled && importSettings.path != null) {
			List<Path> files;
			try (Stream<Path> tree = Files.walk(importSettings.path)) {
				files = tree.filter(Files::isRegularFile).collect(Collectors.toList());
			} catch (IOException e) {
				AppLog.logger.error(e.toString());
				files = List.of();
			}
			for (Path file : files) {
				Row row = row(file.toString(), file.toFile().lastModified());
				Long time = imported.get(row.path);
				row.state = time == null ? ChangeType.NEW : time < row.modified ? ChangeType.OUTDATED : ChangeType.UP_TO_DATE;
				if (row.state != ChangeType.UP_TO_DATE || !importSettings.ignoreImported)
					rows.add(row);
			}
			imported.forEach((path, time) -> {
				if (!new File(path).exists()) {
					Row row = row(path, time);
					row.state = ChangeType.DELETED;
					rows.add(row);
				}
			});
		}
		show();
	}

	private static Row row(String path, long modified) {
		Row row = new Row();
		row.path = path;
		row.name = new File(path).getName();
		row.modified = modified;
		return row;
	}

	private void show() {
		shown = rows.stream().filter(row -> exclusion.isEmpty() || !row.path.startsWith(exclusion))
				.filter(row -> filter.isEmpty() || (exact ? row.name.toLowerCase(Locale.ROOT).equals(filter)
						: row.name.toLowerCase(Locale.ROOT).contains(filter)))
				.collect(Collectors.toList());
		fireTableDataChanged();
	}

	/** Greys the table while the area is read; once read, the area is read again. */
	public void setLoading(boolean loading) {
		table.setEnabled(!loading);
		if (!loading)
			reload();
	}

	/** Takes the chosen files as imported as they stand now, and forgets the chosen deleted ones. */
	public void commit() {
		for (Row row : rows) {
			if (!row.selected)
				continue;
			if (row.state == ChangeType.DELETED)
				imported.remove(row.path);
			else
				imported.put(row.path, row.modified);
		}
		reload();
	}

	/** Imports the chosen files: true once done. */
	public CompletableFuture<Boolean> startImport() {
		commit();
		return CompletableFuture.completedFuture(true);
	}

	/** Compares the files with those imported again. */
	public void refreshState() {
		reload();
	}

	@Override
	public int getRowCount() {
		return shown.size();
	}

	@Override
	public int getColumnCount() {
		return ImportColumn.values().length;
	}

	@Override
	public String getColumnName(int column) {
		return ImportColumn.values()[column].name();
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == ImportColumn.selectionColumn.getIndex() ? Boolean.class : Object.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == ImportColumn.selectionColumn.getIndex();
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		shown.get(row).selected = Boolean.TRUE.equals(value);
	}

	@Override
	public Object getValueAt(int index, int column) {
		Row row = shown.get(index);
		switch (ImportColumn.values()[column]) {
		case selectionColumn:
			return row.selected;
		case stateColumn:
			return row.state;
		case fileNameColumn:
			return row.name;
		case nameColumn:
			return row.name.replaceFirst("\\.[^.]*$", "");
		case originColumn:
			return new File(row.path).getParent();
		case dateColumn:
			return new Date(row.modified);
		case idColumn:
			return row.path;
		case importedIdColumn:
			return imported.get(row.path);
		case ignoredColumn:
			return !row.selected;
		default:
			return null;
		}
	}
}
