/*
 * Toolbar action whose apply asks the controller to recenter, whatever the selected state.
 */
package unnamed;

class RecenterListener extends ToolBarAction {
    RecenterListener(ToolBarPanel panel, String icon) {
        super(panel, icon);
    }

    @Override
    void apply(Controller controller, boolean selected) {
        controller.recenter();
    }
}
