/*
 * Ties the tool bar button's selection to whether the controller shows points.
 */
package unnamed;

class PointsListener extends ToolBarAction {
    PointsListener(ToolBarPanel panel, String icon) {
        super(panel, icon);
    }

    @Override
    void apply(Controller controller, boolean selected) {
        controller.setPointsVisible(selected);
    }
}
