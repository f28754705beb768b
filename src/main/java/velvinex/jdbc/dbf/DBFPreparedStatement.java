/*
 * Runs a prepared statement by rewriting its SQL with prepareSql and passing it, with the bound
 * parameter table, to the wrapped statement, which must be a CommonStatement or the cast fails.
 */
package velvinex.jdbc.dbf;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import velvinex.jdbc.common.CommonPreparedStatement2;
import velvinex.jdbc.common.CommonStatement;

public class DBFPreparedStatement extends CommonPreparedStatement2 {

  public DBFPreparedStatement(Statement statement, String url, String sql) throws SQLException {
    super(statement, url, sql);
  }

  public ResultSet executeQuery() throws SQLException {
    check();
    String sql = prepareSql();
    return ((CommonStatement)statement).executeQuery(sql, getParams());
  }

  public int executeUpdate() throws SQLException {
    check();
    String sql = prepareSql();
    return ((CommonStatement)statement).executeUpdate(sql, getParams());
  }

  /**
   * Queues a copy of the parameter table, so values bound afterwards do not change this batch
   * entry.
   */
  public void addBatch() throws SQLException {
    ((CommonStatement)statement).addBatch(prepareSql(), (Hashtable)getParams().clone());
  }
 
}
