/*
 * Checks that a message passed to ConsoleReporter.info shows up in the log file that AppLog was
 * pointed at. The log file sits in a temporary folder.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleReporterTest {

	@Test
	void aReportsMessageReachesTheLog(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("console.log");
		AppLog.setLogFile(log);
		new ConsoleReporter().info("scan imported");
		assertTrue(Files.readString(log).contains("scan imported"));
	}
}
