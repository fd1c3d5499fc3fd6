/*
 * Tool bar action: applying it has the controller zoom out, selected or not.
 */
package unnamed;

class ZoomOutListener extends ToolBarAction {
    ZoomOutListener(ToolBarPanel panel, String icon) {
        super(panel, icon);
    }

    @Override
    void apply(Controller controller, boolean selected) {
        controller.zoomOut();
    }
}
