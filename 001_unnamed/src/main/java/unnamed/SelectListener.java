/*
 * Toolbar action that shows the controller's selection while selected and hides it otherwise.
 */
package unnamed;

class SelectListener extends ToolBarAction {
    SelectListener(ToolBarPanel panel, String icon) {
        super(panel, icon);
    }

    @Override
    void apply(Controller controller, boolean selected) {
        controller.setSelectionVisible(selected);
    }
}
