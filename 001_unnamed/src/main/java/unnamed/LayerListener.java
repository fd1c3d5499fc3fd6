/*
 * A toolbar toggle whose selected state shows or hides the controller's layers.
 */
package unnamed;

class LayerListener extends ToolBarAction {
    LayerListener(ToolBarPanel panel, String icon) {
        super(panel, icon);
    }

    @Override
    void apply(Controller controller, boolean selected) {
        controller.setLayersVisible(selected);
    }
}
