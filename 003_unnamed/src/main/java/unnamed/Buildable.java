package unnamed;

/**
 * A part of a document that builds the tree node standing for it and its children; the two names of the
 * build are one operation, each class writes the one it knows.
 */
public interface Buildable {

    /** @param finish whether the built tree is finished ({@link FileNode#finish()}) */
    default FileNode buildTree(boolean finish) {
        return toTree(finish);
    }

    /** @param compile whether the built tree is compiled ({@link FileNode#compile()}) */
    default FileNode toTree(boolean compile) {
        return buildTree(compile);
    }
}
