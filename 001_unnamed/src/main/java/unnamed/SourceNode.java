package unnamed;

/** An item of the scene that is a source of points. */
public interface SourceNode extends SceneItem {

	/** @return the source as a GPU projection stage runs over it */
	PipelineNode toPipelineNode();
}
