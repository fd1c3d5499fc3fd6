package unnamed;

/** An item of the timeline whose values the tree renderer reads by their path. */
public interface Resolvable
{
}
