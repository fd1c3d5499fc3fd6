package unnamed;

/** A node of a scene read from a model file: builds its branch of the render tree. */
public interface SceneNode {

	/** @return the node's branch of the render tree; readied for showing with {@code processImmediately} */
	Renderer buildNode(boolean processImmediately);

	/** @return whether the node's source file exists */
	boolean fileExists();

	/** @return whether the node takes the other as its kind */
	boolean accepts(SceneNode entity);
}
