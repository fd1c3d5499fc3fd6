/*
 * Tool bar action: applying it has the controller zoom in, selected or not.
 */
package unnamed;

class ZoomInListener extends ToolBarAction {
    ZoomInListener(ToolBarPanel panel, String icon) {
        super(panel, icon);
    }

    @Override
    void apply(Controller controller, boolean selected) {
        controller.zoomIn();
    }
}
