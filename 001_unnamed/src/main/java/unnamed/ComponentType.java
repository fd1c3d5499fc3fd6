package unnamed;

/** The type of the components a tool collects, such as its waypoints. */
public interface ComponentType
{
}
