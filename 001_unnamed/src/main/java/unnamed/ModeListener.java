/*
 * Toolbar action that shows the controller's mode while selected and hides it otherwise.
 */
package unnamed;

class ModeListener extends ToolBarAction {
    ModeListener(ToolBarPanel panel, String icon) {
        super(panel, icon);
    }

    @Override
    void apply(Controller controller, boolean selected) {
        controller.setModeVisible(selected);
    }
}
