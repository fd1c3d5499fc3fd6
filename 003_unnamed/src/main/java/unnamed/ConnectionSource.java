package unnamed;

/**
 * Where a {@link ConnectionManager}'s connections come from; the manager keeps it for its callers.
 */
public class ConnectionSource {
}
