package unnamed;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/** The UTF-8 text writer that an entry exports itself into; the caller closes the stream. */
public class OutputSink extends PrintWriter {

    public OutputSink(OutputStream out) {
        super(new OutputStreamWriter(out, StandardCharsets.UTF_8));
    }
}
