package unnamed;

/**
 * The statements a {@link ConnectionManager} keeps for each catalog: a plain statement, and the
 * prepared statement that updates item rows.
 */
public enum StatementType {
    SIMPLE, UPDATE_DE
}
