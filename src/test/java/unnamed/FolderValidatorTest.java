/*
 * Validates an empty scan folder and writes its errors into a one-line report.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FolderValidatorTest {

    @Test
    void reportsMissingConfigAndImagesPerFolder(@TempDir Path dir) throws Exception {
        File scan = Files.createDirectory(dir.resolve("scan1")).toFile();
        // The array is indexed by each code's index(), and a slot holds its code when that error
        // is found and null otherwise. An empty folder lacks both the location file and the image
        // folder, so missing images is not reported.
        ErrorCode[] errors = new FolderValidator(scan).validate();
        assertEquals(ErrorCode.LocFileNotFound, errors[ErrorCode.LocFileNotFound.index()]);
        assertEquals(ErrorCode.IMGFolderNotFound, errors[ErrorCode.IMGFolderNotFound.index()]);
        assertNull(errors[ErrorCode.MissingImages.index()]);

        File report = dir.resolve("report.txt").toFile();
        assertTrue(new ReportWriter(report).write(Map.of(scan, errors)));
        // A report line is the absolute folder path, a semicolon, then the found codes separated
        // by commas, here in index order.
        assertEquals(scan.getAbsolutePath() + ";LocFileNotFound,IMGFolderNotFound", Files.readAllLines(report.toPath()).get(0));
    }
}
