package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Console helpers of the command-line tools. */
final class Streams {

    private Streams() {
    }

    /** Shows {@code prompt} and waits until a key (with Enter) is typed on {@code in}. */
    static void waitForKey(InputStream in, String prompt) {
        if (prompt != null)
            System.out.println(prompt);
        try {
            in.read();
        } catch (IOException e) {
            AppLog.logger.debug(AppLog.stackTrace(e));
        }
    }
}
