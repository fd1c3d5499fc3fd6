package unnamed;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** Lines of a {@link SampleAnalyzer}'s result file: level and message. */
class FileFormatter extends Formatter {
    final SampleAnalyzer analyzer;

    FileFormatter(SampleAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    @Override
    public String format(LogRecord record) {
        return record.getLevel() + " " + formatMessage(record) + System.lineSeparator();
    }
}
