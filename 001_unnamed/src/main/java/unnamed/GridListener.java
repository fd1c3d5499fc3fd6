/*
 * A toolbar toggle whose selected state shows or hides the controller's grid.
 */
package unnamed;

class GridListener extends ToolBarAction {
    GridListener(ToolBarPanel panel, String icon) {
        super(panel, icon);
    }

    @Override
    void apply(Controller controller, boolean selected) {
        controller.setGridVisible(selected);
    }
}
