package unnamed;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** Console lines of a {@link SampleAnalyzer}: the message, ended by the chosen separator. */
class ConsoleFormatter extends Formatter {
    final SampleAnalyzer analyzer;
    private final String lineSeparator;

    ConsoleFormatter(SampleAnalyzer analyzer, String lineSeparator) {
        this.analyzer = analyzer;
        this.lineSeparator = lineSeparator;
    }

    @Override
    public String format(LogRecord record) {
        return formatMessage(record) + lineSeparator;
    }
}
