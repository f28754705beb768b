/*
 * Runs SQL against the DBF files of the schema through the catalog it is given. A query or update
 * first reloads every table it names from that table's file into the catalog. An update then
 * writes its primary table back to the file, and a query's result is copied into a CachedRowSet.
 * All of this happens under a lock on the catalog. execute keeps the last result set or update
 * count for getResultSet and getUpdateCount, and a batch holds SQL and parameters until
 * executeBatch runs them as updates in order.
 */
package velvinex.jdbc.common;

import com.syroZo.Catalog;
import com.syroZo.Columns;
import com.syroZo.DML;
import com.syroZo.DMLParser;
import com.syroZo.InsertDML;
import com.syroZo.Record;
import com.syroZo.SQL;
import com.syroZo.SQLTable;
import com.syroZo.Value;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import velvinex.database.DefaultSQLTableAdapter;
import velvinex.database.StoreTableIF;
import velvinex.database.types.MemoType;
import velvinex.jdbc.dbf.store.DBFSchema;

/**
 * A statement on the connection's catalog: the tables a statement names are loaded from their
 * files, the statement runs, and the tables it changed are written back.
 */
public class CommonStatement implements Statement {
	protected Connection connection;
	protected Catalog catalog;
	protected DBFSchema schema;
	/**
	 * Only close sets this flag, and checkOpen reads it at the start of every execute path.
	 */
	protected boolean closed = false;
	/**
	 * Stays null after an update, so execute can report whether a query ran.
	 */
	private ResultSet resultSet = null;
	/**
	 * Holds -1 after a query or before any statement, which in JDBC means no update count.
	 */
	private int updateCount = -1;
	/**
	 * Each entry is an Object[] of the SQL string and its parameter table, which may be null.
	 */
	private Vector batch = new Vector();

	public CommonStatement(Connection connection, Catalog catalog, DBFSchema schema) {
		this.connection = connection;
		this.catalog = catalog;
		this.schema = schema;
	}

	/**
	 * Returns the exception rather than throwing it, so the stubs below can write throw
	 * unsupported().
	 */
	public static SQLFeatureNotSupportedException unsupported() {
		return new SQLFeatureNotSupportedException();
	}

	/**
	 * executeBatch has no check of its own and relies on this one inside executeUpdate.
	 */
	protected void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("Statement closed");
		}
	}

	// each named table afresh from its file; a table with no file is not in the catalog
	private void load(Set names) throws Exception {
		// The table is dropped first, so the catalog never keeps a copy from an earlier statement.
		// A table whose file does not exist stays unregistered, and update then treats it as new.
		for (Iterator i = names.iterator(); i.hasNext();) {
			String name = (String) i.next();
			catalog.dropTable(name);
			StoreTableIF table = schema.getTable(name);
			if (new File(table.getName()).exists()) {
				catalog.registerTable(DefaultSQLTableAdapter.getSQLTable(table), name);
			}
		}
	}

	private static SQLException sqlException(Exception e) {
		// An SQLException passes through unchanged, and any other exception is wrapped with its
		// message and cause.
		return e instanceof SQLException ? (SQLException) e : new SQLException(e.getMessage(), e);
	}

	private ResultSet query(SQL query) throws Exception {
		// The lock covers loading, running and copying the result, so statements that share this
		// catalog object cannot reload tables in the middle of each other's work.
		synchronized (catalog) {
			load(query.getUsedTableNames());
			return toRowSet(catalog.executeQuery(query));
		}
	}

	// INSERT appends its rows to the file; a new table makes its file; the others rewrite it
	private int update(DML update) throws Exception {
		synchronized (catalog) {
			load(update.getUsedTableNames());
			String name = update.getPrimaryTableName();
			// This is read before the update runs. A CREATE TABLE therefore finds no table here
			// but a registered table afterwards.
			boolean existed = catalog.getTable(name) != null;
			int count = catalog.executeUpdate(update);
			SQLTable table = catalog.getTable(name);
			StoreTableIF store = schema.getTable(name);
			if (!existed) {
				// Makes the file from the new table's columns before any rows are written to it.
				store.create(DefaultSQLTableAdapter.convertColumns2Fields(table.getColumns()));
			}
			if (update instanceof InsertDML) {
				// An INSERT passes the number of rows it added. Every other statement rewrites the
				// file from the whole table.
				DefaultSQLTableAdapter.appendStoreTable(table, store, count);
			} else {
				DefaultSQLTableAdapter.saveSQLTable(table, store);
			}
			return count;
		}
	}

	/**
	 * params maps parameter positions to values for prepareQuery, and null means there are none.
	 * Any failure, checked or not, leaves as an SQLException.
	 */
	public ResultSet executeQuery(String sql, Hashtable params) throws SQLException {
		checkOpen();
		try {
			return query(Catalog.prepareQuery(sql, params));
		} catch (Exception e) {
			throw sqlException(e);
		}
	}

	/**
	 * Same as the query form above, but it goes through update, so the changed table is written
	 * back before the count returns.
	 */
	public int executeUpdate(String sql, Hashtable params) throws SQLException {
		checkOpen();
		try {
			return update(Catalog.prepareUpdate(sql, params));
		} catch (Exception e) {
			throw sqlException(e);
		}
	}

	// the result as a CachedRowSet: dates as Timestamp, memos as String
	static ResultSet toRowSet(SQLTable table) throws SQLException {
		// The row set is filled through its insert row. It keeps no link to the catalog table once
		// this method returns.
		CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		Columns columns = table.getColumns();
		// Each column name also serves as its label, and columns are numbered from 1 as JDBC
		// requires.
		meta.setColumnCount(columns.size());
		for (int i = 0; i < columns.size(); i++) {
			meta.setColumnName(i + 1, columns.get(i).getName());
			meta.setColumnLabel(i + 1, columns.get(i).getName());
			meta.setColumnType(i + 1, columns.get(i).getSQLType());
		}
		rowSet.setMetaData(meta);
		// Rewinds the table, which may already have been read, so every record is copied.
		table.beforeFirst();
		while (table.hasNext()) {
			Record record = table.next();
			rowSet.moveToInsertRow();
			for (int i = 0; i < columns.size(); i++) {
				Value v = record.getValue(i);
				Object o = v.getObject();
				// A null object becomes an SQL NULL through updateNull instead of going through
				// updateObject.
				if (o == null) {
					rowSet.updateNull(i + 1);
				} else {
					// A java.util.Date becomes a Timestamp, which keeps the time of day as well as
					// the date. A MemoType becomes its string.
					rowSet.updateObject(i + 1, o instanceof Date ? new Timestamp(((Date) o).getTime())
							: o instanceof MemoType ? o.toString() : o);
				}
			}
			rowSet.insertRow();
		}
		// Leaves the insert row and places the cursor before the first row, so the caller's first
		// next() lands on row 1.
		rowSet.moveToCurrentRow();
		rowSet.beforeFirst();
		return rowSet;
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return executeQuery(sql, (Hashtable) null);
	}
	public int executeUpdate(String sql) throws SQLException {
		return executeUpdate(sql, (Hashtable) null);
	}
	protected boolean execute(String sql, Hashtable params) throws SQLException {
		checkOpen();
		// Both results are cleared before parsing, so a statement that fails leaves neither the
		// previous result set nor the previous count behind.
		resultSet = null;
		updateCount = -1;
		try {
			DMLParser parser = new DMLParser(sql, params);
			parser.parse();
			// Statement type 0 runs as a query; any other type runs as an update.
			if (parser.getStatementType() == 0) {
				resultSet = query(parser.getQuery());
			} else {
				updateCount = update(parser.getUpdate());
			}
		} catch (Exception e) {
			throw sqlException(e);
		}
		// Returns true only when a query ran; after an update the caller reads getUpdateCount.
		return resultSet != null;
	}
	public boolean execute(String sql) throws SQLException {
		return execute(sql, (Hashtable) null);
	}
	public ResultSet getResultSet() throws SQLException {
		return resultSet;
	}
	public int getUpdateCount() throws SQLException {
		return updateCount;
	}
	public boolean getMoreResults() throws SQLException {
		// There is only ever one result. Clearing both fields gives false with an update count of
		// -1, which in JDBC marks the end of results.
		resultSet = null;
		updateCount = -1;
		return false;
	}
	public void addBatch(String sql, Hashtable params) throws SQLException {
		checkOpen();
		batch.add(new Object[] { sql, params });
	}
	public void addBatch(String sql) throws SQLException {
		addBatch(sql, (Hashtable) null);
	}
	public void clearBatch() throws SQLException {
		batch.clear();
	}
	public int[] executeBatch() throws SQLException {
		int[] counts = new int[batch.size()];
		for (int i = 0; i < counts.length; i++) {
			Object[] item = (Object[]) batch.get(i);
			// Counts come back in batch order. If one update throws, the updates before it are
			// already written and the batch is not cleared.
			counts[i] = executeUpdate((String) item[0], (Hashtable) item[1]);
		}
		batch.clear();
		return counts;
	}
	public Connection getConnection() throws SQLException {
		return connection;
	}
	public void close() throws SQLException {
		// Only sets the flag; the last result set and the catalog stay as they are.
		closed = true;
	}
	public boolean isClosed() throws SQLException {
		return closed;
	}
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}
	public void clearWarnings() throws SQLException {
	}
	public int getResultSetType() throws SQLException {
		return ResultSet.TYPE_SCROLL_INSENSITIVE;
	}
	public int getResultSetConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public int getMaxFieldSize() throws SQLException { throw unsupported(); }
	public void setMaxFieldSize(int max) throws SQLException { throw unsupported(); }
	public int getMaxRows() throws SQLException { throw unsupported(); }
	public void setMaxRows(int max) throws SQLException { throw unsupported(); }
	public void setEscapeProcessing(boolean enable) throws SQLException { throw unsupported(); }
	public int getQueryTimeout() throws SQLException { throw unsupported(); }
	public void setQueryTimeout(int seconds) throws SQLException { throw unsupported(); }
	public void cancel() throws SQLException { throw unsupported(); }
	public void setCursorName(String name) throws SQLException { throw unsupported(); }
	public void setFetchDirection(int direction) throws SQLException { throw unsupported(); }
	public int getFetchDirection() throws SQLException { throw unsupported(); }
	public void setFetchSize(int rows) throws SQLException { throw unsupported(); }
	public int getFetchSize() throws SQLException { throw unsupported(); }
	public boolean getMoreResults(int current) throws SQLException { throw unsupported(); }
	public ResultSet getGeneratedKeys() throws SQLException { throw unsupported(); }
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
	public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
	public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
	public boolean execute(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
	public int getResultSetHoldability() throws SQLException { throw unsupported(); }
	public void setPoolable(boolean poolable) throws SQLException { throw unsupported(); }
	public boolean isPoolable() throws SQLException { throw unsupported(); }
	public void closeOnCompletion() throws SQLException { throw unsupported(); }
	public boolean isCloseOnCompletion() throws SQLException { throw unsupported(); }
	public Object unwrap(Class iface) throws SQLException { throw unsupported(); }
	public boolean isWrapperFor(Class iface) throws SQLException { throw unsupported(); }
}
