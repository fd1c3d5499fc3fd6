/*
 * A deprecated contract that checks attributes and builds a MessageView through a WidgetFactory.
 */
package unnamed;

@Deprecated
public interface ComponentFactory2 {

    @Deprecated
    boolean isValid(Object... attributes);

    @Deprecated
    MessageView create(WidgetFactory context, Object... attributes);
}
