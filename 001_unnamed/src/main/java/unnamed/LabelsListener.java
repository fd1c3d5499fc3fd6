/*
 * A toolbar toggle that shows or hides labels according to its selected state.
 */
package unnamed;

class LabelsListener extends ToolBarAction {
    LabelsListener(ToolBarPanel panel, String icon) {
        super(panel, icon);
    }

    @Override
    void apply(Controller controller, boolean selected) {
        controller.setLabelsVisible(selected);
    }
}
