/*
 * Implements a JDBC PreparedStatement over the engine. Parameter setters store values by 1-based
 * position. execute first checks that the statement is open and every unquoted ? has a value. It
 * then hands the unchanged SQL text and the parameter table to the inherited two-argument execute.
 * Batch calls go to the wrapped statement, and stream, LOB, Time and metadata calls throw the
 * exception built by unsupported().
 */
package velvinex.jdbc.common;

import com.syroZo.NullValue;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * A statement with ? parameters: the setters fill a Hashtable of Integer position to value,
 * which the engine's parser reads. The statement that runs it is <code>statement</code>.
 */
public abstract class CommonPreparedStatement2 extends CommonStatement implements PreparedStatement {
	/**
	 * Wrapped statement: the constructor takes its connection, catalog and schema, and batch calls
	 * are forwarded to it.
	 */
	protected Statement statement;
	protected String url;
	/**
	 * Kept as given; prepareSql returns it unchanged and check scans it for ? markers.
	 */
	protected String sql;
	/**
	 * Keys are Integer positions from 1. Values are never null, because Hashtable rejects null
	 * values and set stores NullValue instead.
	 */
	private Hashtable params = new Hashtable();

	/**
	 * The statement must be a CommonStatement, otherwise the casts throw ClassCastException.
	 */
	public CommonPreparedStatement2(Statement statement, String url, String sql) throws SQLException {
		super(statement.getConnection(), ((CommonStatement) statement).catalog, ((CommonStatement) statement).schema);
		this.statement = statement;
		this.url = url;
		this.sql = sql;
	}

	// closed, or a ? outside quotes without a value
	protected void check() throws SQLException {
		checkOpen();
		// quoted flips at every apostrophe, so a doubled '' inside a literal flips twice and stays
		// quoted.
		boolean quoted = false;
		// n numbers the unquoted markers from 1 and advances only at one, because && stops before
		// ++n otherwise. In SELECT * FROM t WHERE a='?' AND b=? the quoted ? is skipped and the
		// second ? is parameter 1.
		for (int i = 0, n = 0; i < sql.length(); i++) {
			quoted ^= sql.charAt(i) == '\'';
			if (!quoted && sql.charAt(i) == '?' && !params.containsKey(new Integer(++n))) {
				throw new SQLException("No value for parameter " + n);
			}
		}
	}

	/**
	 * Values are not spliced into the text; they travel separately in the params table.
	 */
	protected String prepareSql() {
		return sql;
	}

	/**
	 * Gives the live table, not a copy, so changes show in later executions.
	 */
	protected Hashtable getParams() {
		return params;
	}

	private void set(int index, Object value) {
		// A later call for the same index replaces the earlier value; values stay until
		// clearParameters.
		params.put(new Integer(index), value == null ? NullValue.getNullValue() : value);
	}

	public boolean execute() throws SQLException {
		// Validation comes first, so a missing parameter throws before the SQL is passed on.
		check();
		return execute(prepareSql(), params);
	}
	/**
	 * Forwards to the wrapped statement; the parameters held here take no part.
	 */
	public int[] executeBatch() throws SQLException {
		return statement.executeBatch();
	}
	public void clearBatch() throws SQLException {
		statement.clearBatch();
	}
	/**
	 * Drops every value, so check fails until all markers are set again.
	 */
	public void clearParameters() throws SQLException {
		params.clear();
	}
	/**
	 * The sqlType is not used; NULL is stored as NullValue.
	 */
	public void setNull(int index, int sqlType) throws SQLException {
		set(index, null);
	}
	public void setNull(int index, int sqlType, String typeName) throws SQLException {
		set(index, null);
	}
	/**
	 * Boolean is stored as is, which Value.valueOf types as OBJECT.
	 */
	public void setBoolean(int index, boolean x) throws SQLException {
		set(index, Boolean.valueOf(x));
	}
	/**
	 * Byte and short are widened to Integer, so the engine sees INT values.
	 */
	public void setByte(int index, byte x) throws SQLException {
		set(index, new Integer(x));
	}
	public void setShort(int index, short x) throws SQLException {
		set(index, new Integer(x));
	}
	public void setInt(int index, int x) throws SQLException {
		set(index, new Integer(x));
	}
	public void setLong(int index, long x) throws SQLException {
		set(index, new Long(x));
	}
	public void setFloat(int index, float x) throws SQLException {
		set(index, new Float(x));
	}
	public void setDouble(int index, double x) throws SQLException {
		set(index, new Double(x));
	}
	/**
	 * A BigDecimal becomes a Double through doubleValue and is typed DOUBLE in the engine; null
	 * stays NULL.
	 */
	public void setBigDecimal(int index, BigDecimal x) throws SQLException {
		set(index, x == null ? null : new Double(x.doubleValue()));
	}
	public void setString(int index, String x) throws SQLException {
		set(index, x);
	}
	/**
	 * java.sql.Date and Timestamp extend java.util.Date, so Value.valueOf types them DATE.
	 */
	public void setDate(int index, Date x) throws SQLException {
		set(index, x);
	}
	public void setTimestamp(int index, Timestamp x) throws SQLException {
		set(index, x);
	}
	/**
	 * Stored as given; classes Value.valueOf does not recognize become OBJECT.
	 */
	public void setObject(int index, Object x) throws SQLException {
		set(index, x);
	}

	/**
	 * From here on every setter and metadata call throws whatever unsupported() builds, without
	 * storing a value.
	 */
	public void setBytes(int index, byte[] x) throws SQLException { throw unsupported(); }
	public void setTime(int index, Time x) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int index, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void setUnicodeStream(int index, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int index, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void setObject(int index, Object x, int targetSqlType) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int index, Reader reader, int length) throws SQLException { throw unsupported(); }
	public void setRef(int index, Ref x) throws SQLException { throw unsupported(); }
	public void setBlob(int index, Blob x) throws SQLException { throw unsupported(); }
	public void setClob(int index, Clob x) throws SQLException { throw unsupported(); }
	public void setArray(int index, Array x) throws SQLException { throw unsupported(); }
	public ResultSetMetaData getMetaData() throws SQLException { throw unsupported(); }
	public void setDate(int index, Date x, Calendar cal) throws SQLException { throw unsupported(); }
	public void setTime(int index, Time x, Calendar cal) throws SQLException { throw unsupported(); }
	public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException { throw unsupported(); }
	public void setURL(int index, URL x) throws SQLException { throw unsupported(); }
	public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
	public void setRowId(int index, RowId x) throws SQLException { throw unsupported(); }
	public void setNString(int index, String value) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int index, Reader value, long length) throws SQLException { throw unsupported(); }
	public void setNClob(int index, NClob value) throws SQLException { throw unsupported(); }
	public void setClob(int index, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setBlob(int index, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
	public void setNClob(int index, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setSQLXML(int index, SQLXML xmlObject) throws SQLException { throw unsupported(); }
	public void setObject(int index, Object x, int targetSqlType, int scale) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int index, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int index, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int index, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int index, InputStream x) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int index, InputStream x) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int index, Reader reader) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int index, Reader value) throws SQLException { throw unsupported(); }
	public void setClob(int index, Reader reader) throws SQLException { throw unsupported(); }
	public void setBlob(int index, InputStream inputStream) throws SQLException { throw unsupported(); }
	public void setNClob(int index, Reader reader) throws SQLException { throw unsupported(); }
}
