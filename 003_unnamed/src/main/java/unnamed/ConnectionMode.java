package unnamed;

/**
 * How the key entry dialog gets the licence key: typed in, or asked of a licence server.
 */
public enum ConnectionMode {
	ENTER_KEY, QUERY_SERVER
}
