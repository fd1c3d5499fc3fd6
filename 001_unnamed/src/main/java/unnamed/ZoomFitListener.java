/*
 * Tool bar action: applying it has the controller zoom to fit, selected or not.
 */
package unnamed;

class ZoomFitListener extends ToolBarAction {
    ZoomFitListener(ToolBarPanel panel, String icon) {
        super(panel, icon);
    }

    @Override
    void apply(Controller controller, boolean selected) {
        controller.zoomToFit();
    }
}
