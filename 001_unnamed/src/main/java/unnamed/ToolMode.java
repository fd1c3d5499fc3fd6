package unnamed;

/** The transform tool active in an editor. */
public enum ToolMode {
    DEFAULT, TRANSLATE, ROTATE
}
