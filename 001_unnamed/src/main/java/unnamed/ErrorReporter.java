package unnamed;

import annotations.Nullable;

import java.awt.Component;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.AbstractButton;

/**
 * Where a piece of work reports its messages and progress: to the log, to a view, or nowhere.
 */
public interface ErrorReporter {

    /** The reporter of the program's own messages: the log. */
    ErrorReporter instance = new LoggingReporter();

    /** Reports a problem with the named item. */
    default void report(String message, String name) {
        warn(message + name);
    }

    void info(@Nullable String message);

    /** Adds a message to what the work reports. */
    default void addMessage(String message) {
        info(message);
    }

    /** Sets what the work reports now. */
    default void setMessage(String message) {
        info(message);
    }

    /** @return a reporter that reports as this one and also hands its progress values and messages to the listener */
    default ErrorReporter withListener(BiConsumer<Float, String> listener) {
        ErrorReporter reporter = this;
        return new LoggingReporter() {
            @Override
            public void info(@Nullable String message) {
                reporter.info(message);
                listener.accept(null, message);
            }

            @Override
            public boolean accept(@Nullable Float value) {
                listener.accept(value, null);
                return reporter.accept(value);
            }

            @Override
            public void finish() {
                reporter.finish();
            }
        };
    }

    /** @return a reporter that reports as this one but hands its progress values and messages to the listener instead */
    default ErrorReporter derive(BiConsumer<Float, String> listener) {
        ErrorReporter reporter = this;
        return new LoggingReporter() {
            @Override
            public void error(String message) {
                reporter.error(message);
            }

            @Override
            public void warn(String message) {
                reporter.warn(message);
            }

            @Override
            public boolean accept(@Nullable Float value, @Nullable String text) {
                listener.accept(value, text);
                return true;
            }

            @Override
            public boolean accept(@Nullable Float value) {
                return accept(value, null);
            }
        };
    }

    default void reportError(String message) {
        error(message);
    }

    default void reportWarning(String message) {
        warn(message);
    }

    default void reportStatus(String status) {
        setStatus(status);
    }

    /** Reports a failure with the exception behind it. */
    default void reportFailure(String message, Throwable cause) {
        error(message);
        reportException(cause);
    }

    /** Reports a step of the work and what it is at. */
    default void progress(String step, NamedValue value) {
        info(step + ' ' + value);
    }

    /** Reports a message for the user. */
    default void message(NamedValue value) {
        notice(String.valueOf(value));
    }

    void infoTagged(String message, String key);

    void error(String message);

    void warn(String message);

    /** Reports the exception that stopped the work. */
    default void passThrough(Exception e) {
        error(AppLog.stackTrace(e));
    }

    /** Reports that the task failed. */
    default void fail(String message) {
        error(message);
    }

    /** Shows the text as the task's output. */
    default void print(String text) {
        log(text);
    }

    /** Shows what the task is doing now. */
    default void setStatus(String status) {
        info(status);
    }

    /** Reports the exception that stopped the task. */
    default void reportException(Throwable exception) {
        error(String.valueOf(exception));
    }

    /** Ends the task. */
    default void finish() {
        close();
    }

    /** Ends the task unless it is still {@code active}. */
    default void finish(boolean active) {
        if (!active)
            finish();
    }

    /** Sets the completion, with a text to report when there is one. */
    default boolean accept(@Nullable Float value, @Nullable String text) {
        if (text != null) info(text);
        return accept(value);
    }

    void notice(String message);

    void debug(String message);

    void setLevel(int level);

    int getLevel();

    ComponentFactory2 getFactory();

    String getTitle();

    void log(String message);

    List<String> getHistory();

    void remove(String string);

    void addAll(String[] array);

    void select(String string);

    void setAll(String[] array);

    Component createComponent(ViewKind mode);

    void reset();

    AbstractButton getButton();

    void show();

    /** Takes the progress value; false when the work should stop. */
    boolean accept(@Nullable Float value);

    float getValue();

    @Nullable
    Accessory getSettings();

    void close();

    void open();

    long getStart();

    long getDuration();

    String getName();

    Config getState();
}
