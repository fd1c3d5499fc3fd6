/*
 * Checks that ReportWriter2.writeRecord appends one line per call to a file that does not exist
 * beforehand. Each line holds the record's keys, each followed by a tab, and none of its values.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportWriter2Test {

    @Test
    void appendsTheRecordsColumnNamesAsATabSeparatedLine(@TempDir Path dir) throws Exception {
        // A LinkedHashMap keeps the keys in insertion order, so the line reads name, then size.
        LinkedHashMap<String, String> record = new LinkedHashMap<>();
        record.put("name", "a.scan");
        record.put("size", "12");
        File tsv = dir.resolve("report.tsv").toFile();
        ReportWriter2.writeRecord(record, tsv);
        // The second call adds a second line, so the file is appended to rather than replaced.
        ReportWriter2.writeRecord(record, tsv);
        assertEquals(List.of("name\tsize\t", "name\tsize\t"), Files.readAllLines(tsv.toPath()));
    }
}
