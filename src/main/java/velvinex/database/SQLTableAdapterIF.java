package velvinex.database;

/**
 * Converts between store tables and SQLTables; DefaultSQLTableAdapter's methods are static.
 */
public interface SQLTableAdapterIF {
}
