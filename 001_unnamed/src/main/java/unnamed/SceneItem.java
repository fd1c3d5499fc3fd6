package unnamed;

/** An item of the scene that a projection can be made of. */
public interface SceneItem {
}
