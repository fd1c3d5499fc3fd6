/*
 * Tests ConnectionManager against in-memory H2 databases: opening connections, caching statements
 * per catalog name, committing and closing. A connection is put straight into the manager's
 * connectionCache under its catalog name, and statements registered for that name and a statement
 * type are then fetched back with getStatement. The second test checks that an unknown catalog, a
 * null connection and a closed connection are refused with false, null or zero.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The connection and statement cache of ConnectionManager, on an embedded H2 database. */
class ConnectionManagerTest {

    /**
     * Builds an H2 URL from the prefix and mem:name, so connections with the same name reach one
     * in-memory database while a connection to it stays open.
     */
    private static Connection open(String name, boolean autoCommit) {
        return ConnectionManager.connect("jdbc:h2:", "mem:" + name, new Properties(), autoCommit);
    }

    @Test
    void preparedStatementsAreCachedPerCatalogAndCommitted() throws Exception {
        Connection connection = open("records", false);
        assertNotNull(connection);
        assertFalse(connection.getAutoCommit());
        ConnectionManager manager = new ConnectionManager(new ConnectionSource(), "records", null);
        // The statements below are registered for the catalog name under which this connection is
        // cached.
        manager.connectionCache.put("records", connection);
        connection.createStatement().execute("CREATE TABLE ITEMS (ID INT PRIMARY KEY, NAME VARCHAR(20))");

        assertTrue(manager.registerPreparedStatement("records", StatementType.UPDATE_DE, "INSERT INTO ITEMS VALUES (?, ?)"));
        PreparedStatement insert = (PreparedStatement) manager.getStatement("records", StatementType.UPDATE_DE);
        // Two gets on the same thread return the same statement object.
        assertSame(insert, manager.getStatement("records", StatementType.UPDATE_DE), "one statement per thread");
        insert.setInt(1, 7);
        insert.setString(2, "pump");
        insert.executeUpdate();
        // Auto-commit is off on this connection, so the insert is seen elsewhere only after this
        // commit.
        assertTrue(ConnectionManager.commitConnection(connection, true));

        // A second connection to the same mem database sees the row while the first is still open.
        try (Connection other = open("records", true); ResultSet rows = other.createStatement().executeQuery("SELECT NAME FROM ITEMS WHERE ID = 7")) {
            assertTrue(rows.next(), "the committed row is seen by another connection");
            assertEquals("pump", rows.getString(1));
        }
        assertTrue(manager.registerStatement("records", StatementType.SIMPLE));
        Statement simple = manager.getStatement("records", StatementType.SIMPLE);
        // The statement fetched before the replacement is expected to be closed afterwards.
        assertTrue(manager.replaceStatement("records", StatementType.SIMPLE, false));
        assertTrue(simple.isClosed(), "a replaced statement is closed");
        assertTrue(ConnectionManager.closeConnection(connection));
    }

    @Test
    void missingOrClosedConnectionsAreRefused() throws Exception {
        ConnectionManager manager = new ConnectionManager(new ConnectionSource(), "none", null);
        // An unknown catalog has no cached connection, so no statement is found, none can be
        // registered, and an update with an empty id list changes 0 rows.
        assertNull(manager.getStatement("none", StatementType.SIMPLE));
        assertFalse(manager.registerPreparedStatement("none", StatementType.UPDATE_DE, "SELECT 1"));
        assertFalse(ConnectionManager.commitConnection(null, true));
        assertEquals(0, ConnectionManager.updateWithIds(manager, "none", "ITEMS", List.of()));

        Connection closed = open("closed", true);
        closed.close();
        // Committing on a closed connection, or replacing a statement on one, reports false rather
        // than throwing.
        assertFalse(ConnectionManager.commitConnection(closed, true));
        manager.connectionCache.put("closed", closed);
        assertFalse(manager.replaceStatement("closed", StatementType.SIMPLE, true));
    }
}
