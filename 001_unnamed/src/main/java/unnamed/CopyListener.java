package unnamed;

/** Copies the description of the shown shape to the clipboard. */
class CopyListener extends ToolBarAction {
    CopyListener(ToolBarPanel panel, String icon) {
        super(panel, icon);
    }

    @Override
    void apply(Controller controller, boolean selected) {
        AbstractShapeObject shape = controller.getCurrentShape();
        if (shape != null) {
            Clipboard2.copy(shape.getTitle() + " " + shape.getDescription());
        }
    }
}
