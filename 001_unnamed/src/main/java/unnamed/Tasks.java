package unnamed;

import annotations.NotNull;

/**
 * Utility class for creating reporters
 */

public class Tasks {

    /**
     * Create a reporter with the given title
     *
     * @param title Title passed to the reporter
     * @return The new reporter
     */

    @NotNull
    public static ErrorReporter create(@NotNull String title) {
        return Tasks.createWith(title, "", 0.0f);
    }

    /**
     * Create a reporter through the widget factory, or one that writes to the application log
     * when there is no event bus
     *
     * @param title      Title passed to the reporter, if not null
     * @param flags      Widget type passed to the factory
     * @param completion Value passed to the factory
     * @return The new reporter, or null when there is no widget factory
     */

    @NotNull
    public static ErrorReporter createWith(@NotNull String title, String flags, float completion) {
        if (Application.getInstance() == null) {
            return new LoggingReporter();
        }
        WidgetFactory base = Application.getInstance().getWidgetFactory();
        if (base == null) {
            return null;
        }
        ErrorReporter reporter = base.createTyped(flags, completion);

        //set the title if given
        if (title != null) {
            reporter.log(title);
        }
        return reporter;
    }
}
