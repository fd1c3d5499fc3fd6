/*
 * Tests Report, which imports CSV lists of "category,name" lines into a page of groups and records
 * each line it cannot file as an issue, with its file and line number. Its view writes a summary
 * file, and PathDialog shows the issues. The first test traces a full import through that file and
 * the dialog; the others check the line parser, section building and an unreadable file. page()
 * returns a fresh Appearance2 bound to an empty Group as the import target.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportTest {

    @TempDir
    Path dir;

    private Appearance2 page() {
        Group document = new Group();
        Appearance2 page = new Appearance2(null);
        page.setGroup(document);
        return page;
    }

    @Test
    void theReportWindowListsTheLinesNotImportedByCategoryAndTheFileHoldsThem() throws Exception {
        Path a = Files.write(dir.resolve("a.csv"), List.of("error,pump", "warning;valve", "", "bogus,x", "error,pump"));
        Path b = Files.write(dir.resolve("b.csv"), List.of("info,gauge", "info,"));
        Report report = new Report(null, null);
        List<Float> progress = new ArrayList<>();
        report.importFiles(List.of(a.toFile(), b.toFile()), page(), true, progress::add);

        // Progress is reported once per file, as the fraction of files done: 1 of 2, then 2 of 2.
        assertEquals(List.of(0.5f, 1f), progress);
        assertEquals(List.of("pump", "valve", "gauge"), report.getEntries());
        assertEquals(3, report.getIssueCount());
        report.getView().update(report.getEntries(), report.getIssues(), report.getSummary());
        // The report file lands in the folder of the imported lists. It starts with the summary
        // line, then gives one CATEGORY;file;line entry per issue and ends with the imported
        // names.
        assertEquals(List.of("3 imported, 3 not imported", "ERROR;a.csv;4", "ERROR;a.csv;5", "INFO;b.csv;2", "pump", "valve", "gauge"),
                Files.readAllLines(dir.resolve(Report.FILE_NAME)));

        List<String> texts = new ArrayList<>();
        // The dialog is built and disposed on the event dispatch thread, as Swing requires, and
        // collect gathers the text of each JTextArea in it.
        SwingUtilities.invokeAndWait(() -> {
            PathDialog dialog = new PathDialog(null, report);
            collect(dialog.get().getContentPane(), texts);
            dialog.get().dispose();
        });
        // Each text shows a count in parentheses, then a file with its line numbers: two lines for
        // a.csv and one for b.csv.
        assertEquals(List.of("(2)\na.csv: 4, 5\n", "(1)\nb.csv: 2\n"), texts);
    }

    @Test
    void aLineIsFiledUnderTheCategoryItNamesAndEachSectionGetsAPagePerElement() {
        Report report = new Report(null, null);
        Map<IssueCategory, List<String>> sections = new HashMap<>();
        // The category's case and the spaces around the fields are ignored, so "Warning, valve "
        // files "valve" under WARNING. A line without a comma, or with an unknown category,
        // returns false and adds nothing.
        assertTrue(report.processLine(new CsvLine("Warning, valve "), null, sections));
        assertFalse(report.processLine(new CsvLine("valve"), null, sections));
        assertFalse(report.processLine(new CsvLine("other,valve"), null, sections));
        assertEquals(Map.of(IssueCategory.WARNING, List.of("valve")), sections);

        Appearance2 page = page();
        // The WARNING section becomes a group named after the category, with one child group per
        // name. A matching appearance tree is built too: the page gets one child, whose first
        // child is bound to the element group. The ERROR call with a null list adds nothing.
        report.addSection(IssueCategory.WARNING, page, sections.get(IssueCategory.WARNING));
        report.addSection(IssueCategory.ERROR, page, null);
        Group section = page.getGroup().getChildren().get(0);
        assertEquals("WARNING", section.getName());
        assertEquals("valve", section.getChildren().get(0).getName());
        assertEquals(1, page.getChildren().size());
        assertSame(section.getChildren().get(0), page.getChildren().get(0).getChildren().get(0).getGroup());
    }

    @Test
    void aListThatCannotBeReadIsOneErrorOfItsFile() {
        Report report = new Report(null, null);
        File missing = dir.resolve("missing.csv").toFile();
        report.importFiles(List.of(missing), page(), false, p -> { });
        assertEquals(1, report.getIssueCount());
        Issue issue = report.getIssueGroup().getIssues(IssueCategory.ERROR).get(0);
        assertEquals("missing.csv", issue.getKey());
        assertEquals(0, issue.getValue());
        assertEquals(dir.resolve(Report.FILE_NAME).toAbsolutePath(), report.getPath());
    }

    /**
     * Walks the component tree depth first and keeps the texts of text areas in the order met; it
     * does not descend into a text area.
     */
    private static void collect(Container container, List<String> texts) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTextArea)
                texts.add(((JTextArea) c).getText());
            else if (c instanceof Container)
                collect((Container) c, texts);
        }
    }
}
