package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.message.ParameterizedMessage;

/**
 * The program's log: one log4j logger, written to the console and, once a file is set, to a log file.
 * The callers name it by several fields and helpers; all of them end here.
 */
public class AppLog {

    public static final Logger logger = LogManager.getLogger(AppLog.class);
    public static final Logger LOGGER = logger, LOG = logger, log = logger, instance = logger, verbose = logger;
    public static final Level traceLevel = Level.TRACE;
    public static final long launchTime = System.currentTimeMillis();
    public static long timer = launchTime;

    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%t] %msg%n";
    private static final AtomicLong ids = new AtomicLong();
    private static FileAppender fileAppender;

    static {
        Configurator.setRootLevel(Level.INFO);
    }

    protected AppLog() {
    }

    /** Logs to {@code file} from now on, in place of the file set before. */
    public static synchronized void setLogFile(Path file) {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        if (fileAppender != null) {
            context.getConfiguration().getRootLogger().removeAppender(fileAppender.getName());
            fileAppender.stop();
        }
        fileAppender = addLogFile(file);
    }

    /** Logs to {@code file} as well, beside the files set before. */
    public static synchronized FileAppender addLogFile(Path file) {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration config = context.getConfiguration();
        FileAppender appender = FileAppender.newBuilder().setName(file.toAbsolutePath().toString())
                .setFileName(file.toString()).setConfiguration(config)
                .setLayout(PatternLayout.newBuilder().setPattern(PATTERN).setConfiguration(config).build()).build();
        appender.start();
        config.addAppender(appender);
        config.getRootLogger().addAppender(appender, null, null);
        context.updateLoggers();
        return appender;
    }

    public static void setLogPath(Path file) { setLogFile(file); }

    /** Logs to {@code file}; given a folder (the empty path is the current one), to program.log in it. */
    public static void init(Path file) { setLogFile(Files.isDirectory(file) ? file.resolve("program.log") : file); }

    public static void setup(Path file) { setLogFile(file); }

    /** Logs to the file {@code name}.log in {@code dir}. */
    public static void init(Path dir, String name) { setLogFile(dir.resolve(name + ".log")); }

    public static void configure(Path dir, String name) { init(dir, name); }

    /** Logs to the file {@code name}.log in the user's home directory. */
    public static void init(String name) { init(Paths.get(System.getProperty("user.home")), name); }

    public static void configure(String name) { init(name); }

    /** Logs at {@code level} to {@code file}; returns the file, or null when it can't be opened. */
    public static Path initialize(Path file, Level level) {
        Configurator.setRootLevel(level);
        try {
            setLogFile(file);
            return file;
        } catch (RuntimeException e) {
            logger.error(stackTrace(e));
            return null;
        }
    }

    public static Path setup(Path dir, String name, Level level) { return initialize(dir.resolve(name + ".log"), level); }

    public static void shutdown() { LogManager.shutdown(); }

    public static String stackTrace(Throwable t) {
        StringWriter text = new StringWriter();
        t.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    public static String stackTraceOf(Throwable t) { return stackTrace(t); }

    public static String getStackTrace(Throwable t) { return stackTrace(t); }

    public static String getStackTraceText(Throwable t) { return stackTrace(t); }

    public static String describe(Throwable t) { return stackTrace(t); }

    public static String format(Throwable t) { return stackTrace(t); }

    public static String formatException(Throwable t) { return stackTrace(t); }

    public static String formatError(Throwable t) { return stackTrace(t); }

    /** The message, then the stack trace of its cause. */
    public static String formatError(Throwable cause, String message) { return message + System.lineSeparator() + stackTrace(cause); }

    public static String withCause(Throwable cause, String message) { return formatError(cause, message); }

    /** Logs the error with its stack trace and returns the trace. */
    public static String log(Throwable t) {
        String trace = stackTrace(t);
        logger.error(trace);
        return trace;
    }

    public static void log(String message) { logger.info(message); }

    public static void note(String message) { logger.info(message); }

    public static void trace(String message) { logger.trace(message); }

    public static void debug(String message, Object... args) { logger.debug(message, args); }

    public static void info(String message, Object... args) { logger.info(message, args); }

    public static void warn(String message, Object... args) { logger.warn(message, args); }

    public static void error(String message, Object... args) { logger.error(message, args); }

    public static void error(Throwable t, String message, Object... args) { logger.error(ParameterizedMessage.format(message, args), t); }

    public static void logError(Throwable t, String message) { logger.error(message, t); }

    public static void logException(Throwable t, String message) { logger.error(message, t); }

    /** A time span as h:mm:ss.SSS. */
    public static String formatDuration(long millis) {
        return String.format("%d:%02d:%02d.%03d", millis / 3_600_000, millis / 60_000 % 60, millis / 1000 % 60, millis % 1000);
    }

    public static String formatMillis(long millis) { return formatDuration(millis); }

    public static String elapsedSince(long startMillis) { return formatDuration(System.currentTimeMillis() - startMillis); }

    public static long startTimer() { return System.currentTimeMillis(); }

    /** Logs the time passed since {@code startMillis} after {@code label}. */
    public static void logTimer(String label, long startMillis) { logger.info(label + elapsedSince(startMillis)); }

    /** A number not handed out before in this run. */
    public static long nextId() { return ids.incrementAndGet(); }
}
