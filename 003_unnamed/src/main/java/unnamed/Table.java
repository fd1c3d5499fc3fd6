package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A table read from a text file: its first line names the columns, each further line is a row; the fields are
 * split at commas or semicolons, as in the element lists ({@link CsvLine}). Blank lines are skipped.
 */
public class Table {

    private final List<String> header;
    private final String[][] rows;

    Table(List<String> header, String[][] rows) {
        this.header = header;
        this.rows = rows;
    }

    /** Reads the file; a file that can't be read gives a table without columns or rows. */
    public static Table read(Path file) {
        List<CsvLine> lines = CsvLine.readAll(file);
        lines.removeIf(Objects::isNull);
        if (lines.isEmpty()) return new Table(new ArrayList<>(), new String[0][]);
        String[][] rows = new String[lines.size() - 1][];
        for (int i = 1; i < lines.size(); i++)
            rows[i - 1] = lines.get(i).getText().split("[,;]", -1);
        List<String> header = new ArrayList<>();
        for (String name : lines.get(0).getText().split("[,;]", -1))
            header.add(name.trim());
        return new Table(header, rows);
    }

    /** The names of the columns, trimmed. */
    public List<String> getHeader() {
        return header;
    }

    /** The fields of each row below the header, as written. */
    public String[][] getRows() {
        return Arrays.copyOf(rows, rows.length);
    }
}
