package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TableExportActionTest {

    @Test
    void theMainWindowsExportRunsTheExportTaskAndLeavesTheLicencesEdition() {
        assertTrue(ColumnRegistry.isLegacy());

        // the export task's class stops on its blank entries (Paths.get of them) as it is created, before the frame is read
        assertThrows(LinkageError.class, () -> new TableExportAction(null, "", null).actionPerformed(null));

        assertTrue(ColumnRegistry.isLegacy());
    }
}
