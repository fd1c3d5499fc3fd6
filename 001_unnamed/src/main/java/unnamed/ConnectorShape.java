package unnamed;

/** A shape that joins other shapes: the group-only runs of the detection results keep it whatever its level. */
public abstract class ConnectorShape extends AbstractShapeObject {
}
