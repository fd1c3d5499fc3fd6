package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileConverterTest {

	/** The converter hands the log set-up a folder (the current one); the log goes to a file in it. */
	@Test
	void theLogSetUpTakesAFolder(@TempDir Path dir) throws Exception {
		AppLog.init(dir);
		AppLog.log.info("converting");
		assertTrue(Files.readString(dir.resolve("program.log")).contains("converting"));
	}
}
