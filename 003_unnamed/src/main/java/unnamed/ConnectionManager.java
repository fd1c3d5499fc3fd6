package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ConnectionManager {
    
    
    public static final int MAX_BATCH_SIZE = 10000;

    // ##########################
    // ###### Statics Start #####
    // ##########################

    private static boolean strictMode;

    public static boolean getStrictMode() {
        return strictMode;
    }

    public static void setStrictMode(boolean strict) {
        strictMode = strict;
    }
    
    public static boolean alwaysCommit;
    
    // ##########################
    // ####### Statics End ######
    // ##########################
    
    protected String catalog;
    
    public String getCatalog() {
        return catalog;
    }
    
    protected String schema;
    
    public String getSchema() {
        return schema;
    }
    
    protected PropertyMap keyConverter = new PropertyMap(); //maps each catalog key to its database URL.

    // db key, then statement type key
    protected Map<String, Map<StatementType, SupplierHolder<Statement>>> statementCache = new HashMap<>(); //facilitates access to specific statements. Each db has its statements.
    
    @NotNull
    protected Map<String, Connection> connectionCache = new HashMap<>(); //facilitates access to db connections.
    
    protected PropertyMap propertiesMap = new PropertyMap();
    
    protected ConnectionSource provider;

    public ConnectionSource getProvider() {
        return provider;
    }
    
    public ConnectionManager(ConnectionSource provider, String catalog, String schema) {
        this.catalog = catalog;
        this.schema = schema;
        this.provider = provider;
    }

    /**
     * Queries a table and determines if it is empty or not.
     * @param dbName not used; the simple statement of the current catalog is queried.
     * @param tableName the name of the table to query.
     * @return true if the query returns no row or a first column of 0, false otherwise or on failure.
     */
    public boolean isTableEmpty(String dbName, String tableName) {
        try {
            Statement stmt = getStatement(getCatalog(), StatementType.SIMPLE);
            stmt.execute(strings[18] + tableName);
            ResultSet rs = stmt.getResultSet();
            if( rs.next() ) {
                return rs.getInt(1) == 0;
            }
            
            return true;
        }
        catch (Exception exc) {
            AppLog.logger.fatal(strings[15] + exc.getMessage());
        }
        return false;
    }

    /**
     * Get the field names from a database table query.
     * @param tableName the table to read the column names from.
     * @return a list of the column names in the result set, empty on failure.
     */
    public List<String> getColumnNames( String tableName ) {
        Connection conn = findConnection(getCatalog());
        List<String> columns = new ArrayList<>();
        
        getStatement(getCatalog(), StatementType.SIMPLE);
        
        String query = strings[5] + tableName;
        
        try {
            ResultSetMetaData meta = conn.prepareStatement(query).getMetaData();
            int colCount = meta.getColumnCount();
            
            for(int i = 1; i <= colCount; i++) {
                columns.add( meta.getColumnName(i) );
            }
        }
        catch(Exception msg) {
            AppLog.logger.fatal(strings[35] + msg.getMessage());
            AppLog.logger.fatal(strings[7] + query);
        }
        
        return columns;
    }
    
    /**
     * Initializes a statement and stores it in a cache.
     * @param catalog the catalog/data group to operate in.
     * @param stmtType the kind of statement to store.
     */
    @Nullable
    public boolean registerStatement(String catalog, StatementType stmtType) {
        final boolean AS_ERROR = true;
        return replaceStatement(catalog, stmtType, AS_ERROR);
    }
    
    /**
     * Initializes a statement and stores it in a cache. If the statement already exists, it replaces it and closes the old statements.
     * @param catalog the catalog/data group to operate in.
     * @param stmtType the kind of statement to store.
     * @param replaceErrorMode whether to warn when an existing statement was replaced.
     */
    @Nullable
    public boolean replaceStatement(String catalog, StatementType stmtType, boolean replaceErrorMode) {
        Connection conn = findConnection(catalog);
        
        if( conn == null ) {
            return false;
        }

        try {
            if( conn.isClosed() ) return false; //if there's not a valid connection, we can't create a statement on it
            
            SupplierHolder<Statement> holder = statementCache.computeIfAbsent(
                catalog, k -> new HashMap<>()) // make a new hashmap if not present
                .put(stmtType, new SupplierHolder<>(() -> {
                    try {
                        return conn.createStatement();
                    } catch (Exception e) {
                        AppLog.logger.fatal(strings[23], e.getMessage());
                        return null;
                    }
                }));
            
            if( holder == null ) return true; // nothing was replaced
            
            for( Statement stmt : holder.getAll() ) {
                stmt.close();
            }
            if( replaceErrorMode ) {
                AppLog.logger.warn(strings[10], catalog, stmtType);
            }
            return true;
        }
        catch(Exception exc) {
            AppLog.logger.fatal(strings[1], exc.getMessage());
        }
        return false;
        
    }

    /**
     * Retrieve the connection object from the cache.
     * @param catalog the catalog key of the connection.
     * @return the Connection object on success, null otherwise.
     */
    @Nullable
    public Connection findConnection(String catalog) {
        return connectionCache.get(catalog);
    }
    
    @Nullable
    public Statement getStatement(String catalog, StatementType stmtKind) {

        Map<StatementType, SupplierHolder<Statement>> stmtMap = statementCache.get(catalog);
        if( stmtMap == null ) return null;
    
        SupplierHolder<Statement> stmtSupplier = stmtMap.get(stmtKind);
        if( stmtSupplier == null ) return null;

        return stmtSupplier.get();
        
    }
    
    /**
     * Initializes a prepared statement and stores it in a cache. If one was already stored, it warns and closes the old statements.
     * @param catalog the catalog/data group to operate in.
     * @param stmtType the key the statement is stored under.
     * @param query the string query including the parameter placeholders.
     */
    public boolean registerPreparedStatement(String catalog, StatementType stmtType, String query) {
        
        Connection conn = findConnection(catalog);
        
        if( conn == null ) {
            return false;
        }

        SupplierHolder<Statement> holder = statementCache.computeIfAbsent(
            catalog, k -> new HashMap<>())
            .put(stmtType, new SupplierHolder<>(() -> {
                try {
                    return conn.prepareStatement(query);
                } catch (Exception e) {
                    AppLog.logger.fatal(strings[33], e.getMessage());
                    return null;
                }
            }));
    
        if( holder == null ) return true; // nothing was replaced
    
        AppLog.logger.warn(strings[4], catalog, stmtType);
    
        try {
            for( Statement stmt : holder.getAll() ) {
                stmt.close();
            }
        }
        catch (SQLException outer) {
            AppLog.logger.error(strings[19], outer.getMessage());
            outer.printStackTrace();
        }
        
        return true;
        
    }
    
    public void closeAllConnections() {
        for(Connection conn : connectionCache.values() ) {
            endConnection(conn);
        }
    }
    
    //Commits or releases the connection without forcing a commit.
    public static boolean endConnection(Connection connection) {
        return commitConnection(connection, false);
    }
    
    /**
     * Commits the connection when required, otherwise hands it back to the application.
     * @param connection the database connection to commit or release.
     * @param mandateCommit whether to commit even if alwaysCommit is off.
     * @return true if committed or released, false if the connection is null or closed, or on failure.
     */
    public static boolean commitConnection(Connection connection, boolean mandateCommit) {
        
        if( connection == null ) return false;
        
        boolean isClosed = false;
        try { isClosed = connection.isClosed(); }
        catch( Exception exc ) {
            AppLog.logger.error(strings[14]+AppLog.describe(exc));
            return false;
        }
        
        if( isClosed ) {
            AppLog.logger.error(strings[17]);
            return false;
        }
        
        if( mandateCommit || alwaysCommit ) {
            try { connection.commit(); return true; }
            catch( Exception e ) {
                AppLog.logger.error(strings[0], AppLog.describe(e));
                return false;
            }
        }
        
        Application app = Application.getInstance();
        if( app == null ) return false;
        app.releaseConnection(connection);
        return true;
    
    }
    
    public boolean releaseConnection(String catalog) {
        
        if( strings[8].equals(strings[6]) ) {
            try {
                if( catalog == null || CollectionUtils.isBlank((String) keyConverter.lookup(catalog)) ) {
                    for (Map<StatementType, SupplierHolder<Statement>> subMap : statementCache.values()) {
                        for (SupplierHolder<java.sql.Statement> supplier : subMap.values()) {
                            if (supplier != null) {
                                try {
                                    for( java.sql.Statement statement : supplier.getAll() ) {
                                        if( statement != null ) statement.close();
                                    }
                                } catch( SQLException exc ) {
                                    AppLog.logger.debug(AppLog.describe(exc));
                                }
                            }
                        }
                    }
                
                    for (Connection conn : connectionCache.values()) {
                        closeConnection(conn);
                    }
                    connectionCache.clear();
                } else {
                    for (SupplierHolder<java.sql.Statement> supplier : statementCache.get(catalog).values()) {
                        for (java.sql.Statement currentStmt : supplier.getAll() ) {
                            if (currentStmt != null) currentStmt.close();
                        }
                    }
                    
                    Connection connection = findConnection(catalog);
                    if( connection != null ) {
                        closeConnection(connection);
                        connectionCache.remove(catalog);
                    }
                }
            } catch (SQLException exc) {
                String schemaName = (this.schema != null) ? this.schema : "";
                String catalogName = (this.catalog != null) ? this.catalog : "";
                String catalogNotification = schemaName + strings[11] + catalogName;
                if (exc.getErrorCode() == 50000 && strings[21].equals(exc.getSQLState())) {
                    AppLog.logger.debug(strings[12]+catalogNotification);
                    AppLog.logger.debug(strings[16]);
                } else {
                    AppLog.logger.fatal(strings[30]+catalogNotification);
                    AppLog.logger.fatal(strings[27]+AppLog.describe(exc));
                    return false;
                }
            } catch( Exception exc ) { AppLog.logger.error(AppLog.describe(exc));
            }
        }
        return true;
    }
    
    //Returns true if the connection reports being closed after the close call.
    public static boolean closeConnection(@NotNull Connection conn) {
        try {
            conn.close();
        } catch(Exception msg) {
            AppLog.logger.fatal(strings[25], msg.getMessage());
        }
        
        try{ return (conn.isClosed()); }
        catch( Exception exc ) { AppLog.logger.debug(AppLog.describe(exc)); }
        return false;
    }
    
    public Connection openConnection(String catalog, boolean autoCommit) {
        String url = (String) keyConverter.lookup(catalog);
        Properties props = (Properties) propertiesMap.lookup(catalog);
        Connection conn = connect(strings[13], url, props, autoCommit);
        if( conn != null ) connectionCache.put(catalog, conn);
        return conn;
    }
    
    public static Connection connect(String protocol, String dbURL, Properties props, boolean autoCommit) {
        
        boolean stayInLoop = true;
        SQLException errors;
        
        boolean testMode = testConnection(protocol, dbURL, props);
        Connection conn = null;
        
        String connStr = protocol + dbURL;
        if( !testMode ) {
            connStr += strings[32];
         }
    
        try {
            conn = getDriverConnection(connStr,props);
            conn.setAutoCommit(autoCommit);
        } catch(SQLException exc) {
            errors = exc;
            while( stayInLoop ) {
                if( errors == null ) {
                    logSqlException(errors);
                    return conn;
                }
                AppLog.logger.fatal(strings[29] + errors.getMessage());
    
                errors = errors.getNextException();
            }
        } catch( Exception exc ) {
            AppLog.logger.error(AppLog.describe(exc));
        }
        
        return conn;
    }
    
    private static Connection getDriverConnection(String connStr, Properties props) throws SQLException {
        return DriverManager.getConnection(connStr, props);
    }
    
    private static boolean testConnection(String protocol, String dbURL, Properties props) {
    
        Connection conn = null;
        boolean mayContinue = true;
    
        try {
            conn = getDriverConnection(protocol + dbURL + strings[20], props);
        } catch( Exception ex ) {
            mayContinue = false;
        }
    
        try {
            if( conn != null ) {
                conn.close();
                conn = null;
            }
        } catch (Exception exc) {
            AppLog.logger.fatal(strings[9] + exc.getMessage());
        }
    
        return mayContinue;
    }
    
    public static int updateWithIds(ConnectionManager manager, String catalog, @NotNull String table, List<Integer> ids) {
        if(CollectionUtils.isEmpty(ids)) return 0;
        List<String> fields = new ArrayList<>();
        for(int cur : ids) {
            fields.add(String.valueOf(cur));
        }
        return updateWithNames(manager, catalog, table, fields);
    }
    
    public static int updateWithNames(ConnectionManager manager, String catalog, @NotNull String table, List<String> columns) {
        if( CollectionUtils.isEmpty(columns) ) return 0;
        
        String nameStr;
        if( columns.size() == 1 ) {
            nameStr = columns.get(0);
            nameStr = table + strings[2] + nameStr;
        } else {
            nameStr = String.join("", columns);
            nameStr = table + strings[31] + nameStr + "";
        }
    
        int count = 0;
        try {
            count = manager.getStatement(catalog, StatementType.SIMPLE).executeUpdate(nameStr);
        } catch (Exception e) {
            AppLog.logger.fatal(strings[26] + e.getMessage() +
                    strings[36] + nameStr);
        }
        return count;
    }
    
    public static void logSqlException(SQLException errors) {
        while( errors != null ) {
            AppLog.logger.error(strings[24]);
            AppLog.logger.error(strings[22] + errors.getSQLState());
            AppLog.logger.error(strings[3] + errors.getErrorCode());
            AppLog.logger.error(strings[34] + errors.getMessage());
            errors = errors.getNextException();
        }
    }
    
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
    
    public static boolean getDebugMode() {
        return debugMode;
    }
    
    public static boolean isReleaseMode() {
        return !getDebugMode();
    }

    private static boolean debugMode = false;
    
    private static final String[] strings;
    
    static {
        String privateKey = "";
        int privateKeyLen = "".length();
        int privateKeyCurrentChar = -1;
        char selected = '"';
        strings = new String[37];
        int index = 0;
        
        // the first block of segments is decoded with seed 13, the second block with seed 117
        int seed = 13;
        boolean lastBlock = false;
        
        while(true) {
            // every segment but the first of a block is preceded by its length
            if (privateKey.isEmpty()) break;
            String segment = privateKey.substring(++privateKeyCurrentChar, privateKeyCurrentChar + selected);
            char[] kv = segment.toCharArray();
            int n = 0;
            do {
                int mask;
                switch(n % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 33;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                kv[n] = (char) (kv[n] ^ (seed ^ mask));
                n++;
            } while(n < kv.length);
            
            strings[index++] = new String(kv).intern();
            
            if((privateKeyCurrentChar += selected) < privateKeyLen) {
                selected = privateKey.charAt(privateKeyCurrentChar);
                continue;
            }
            if(lastBlock) {
                break;
            }
            privateKey = "";
            privateKeyLen = "".length();
            selected = '\u001d';
            privateKeyCurrentChar = -1;
            seed = 117;
            lastBlock = true;
        }
        
        connectionSuffix = strings[28];
        connectionPrefix = strings[6];
        strictMode = true;
        
        alwaysCommit = true;
    }

    public static final String connectionPrefix;
    
    public static final String connectionSuffix;
    
}
