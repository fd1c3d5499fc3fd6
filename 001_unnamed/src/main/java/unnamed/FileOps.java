package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Console helpers of the command-line tools. */
final class FileOps {
	private FileOps() {
	}

	/** Shows {@code prompt} and waits until a line is entered or the input ends. */
	static void waitForInput(InputStream in, String prompt) throws IOException {
		if (prompt != null) System.out.println(prompt);
		int c;
		do {
			c = in.read();
		} while (c != -1 && c != '\n');
	}
}
