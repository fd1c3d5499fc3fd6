package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dimension;
import java.awt.event.ActionListener;

public abstract class WidgetFactory {
    private static int[] cache;

    public abstract MessageView create(ComponentFactory2 parameters, Object... optional);

    public abstract MessageView configure(MessageView parent, Object... flags);

    public abstract void setEnabled(MessageView holder, boolean enable);

    public abstract MessageView wrap(MessageView holder);

    public abstract MessageView link(MessageView base, MessageView linked);

    public abstract void refresh();

    public abstract ErrorReporter createTyped(@NotNull Object... parameters);

    /**
     * Create a widget through the current factory, or a console reporter when there is no event bus
     *
     * @param type    Widget type, empty if null
     * @param name    Widget name, empty if null
     * @param options Optional value passed on creation
     * @return The new widget
     */

    @NotNull
    public static ErrorReporter createWidget(@Nullable String type, @Nullable String name, @Nullable Float options) {
        final int[] marker = getCache();
        final Application handler = Application.getInstance();
        final int[] cached = marker;
        if (type == null) {
            type = "";
        }
        if (name == null) {
            name = "";
        }

        if (handler == null) {
            final ConsoleReporter reporter = new ConsoleReporter(false, name, type);
            if (options != null) {
                reporter.accept(options);
            }
            return reporter;
        }
        final WidgetFactory factory = handler.getWidgetFactory();
        ErrorReporter widget;
        if (options == null) {
            widget = factory.createTyped(type);
            if (cached == null) {
                widget = factory.createTyped(type, options);
            }
        } else {
            widget = factory.createTyped(type, options);
        }
        widget.log(name);
        widget.show();
        return widget;
    }

    public abstract ActionListener createListener(MessageView callback);

    public abstract void attach(MessageView item);

    public abstract void detach(MessageView item);

    /** Takes the answered view out of the panel, then shows the panel again if {@code refresh}. */
    public void dismiss(MessageView item, boolean refresh) {
        detach(item);
        if (refresh) {
            refresh();
        }
    }

    public abstract Dimension getSize();

    static {
        if (getCache() == null) {
            setCache(new int[4]);
        }
    }

    public static void setCache(final int[] cache) {
        WidgetFactory.cache = cache;
    }

    public static int[] getCache() {
        return WidgetFactory.cache;
    }
}
