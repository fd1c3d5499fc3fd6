package unnamed;

/** A hint on how a layer is drawn. */
public interface Style2
{
}
