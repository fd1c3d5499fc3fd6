package unnamed;

import annotations.Nullable;

import java.awt.Component;
import java.util.List;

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

    /** Reports that the task failed. */
    default void fail(String message) {
        error(message);
    }

    /** Ends the task. */
    default void finish() {
        close();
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
