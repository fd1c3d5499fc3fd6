package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/** The file the items of a document are exported to, one line each. */
public class ExportStream extends PrintWriter {

	public ExportStream(File file) throws IOException {
		super(file, StandardCharsets.UTF_8);
	}
}
