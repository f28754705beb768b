/*
 * Drives the DBF JDBC driver through DriverManager, where the URL names a folder and each table is
 * a .dbf file inside it. The first test runs DDL, batches, updates, deletes and CREATE TABLE AS
 * through one connection, then reads the results through a second connection and checks the rows,
 * the column metadata and the errors. The second test uses prepared statements, mixing rows
 * executed at once with batched rows and leaving a parameter unset on purpose. Table and column
 * names come back in upper case.
 */
package velvinex.jdbc.dbf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JdbcTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call opens a new connection; the "jdbc:dbf:" prefix selects the driver and the rest is
	 * the folder path.
	 */
	Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:dbf:" + folder.getRoot().getPath());
	}

	// rows as "a,b;c,d", with the column names first
	static String rows(ResultSet rs) throws SQLException {
		StringBuffer s = new StringBuffer();
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
			s.append(i > 1 ? "," : "").append(rs.getMetaData().getColumnName(i));
		}
		// Every row, including the first, starts with ";", which separates it from the header of
		// column names.
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				s.append(i > 1 ? "," : ";").append(rs.getObject(i));
			}
		}
		return s.toString();
	}

	@Test
	public void statementsWorkOnTheFilesOfTheFolder() throws Exception {
		Statement statement = connect().createStatement();
		assertEquals(0, statement.executeUpdate("CREATE TABLE dept (id INT, name VARCHAR(10))"));
		// The file name is the table name in upper case with a .dbf extension.
		assertTrue(new File(folder.getRoot(), "DEPT.dbf").exists());
		statement.executeUpdate("CREATE TABLE emp (id INT, name VARCHAR(8), dept INT, pay NUMERIC(8,2))");
		statement.addBatch("INSERT INTO dept VALUES (1, 'IT')");
		statement.addBatch("INSERT INTO dept VALUES (2, 'HR')");
		statement.addBatch("INSERT INTO emp VALUES (1, 'e1', 2, 100)");
		statement.addBatch("INSERT INTO emp VALUES (2, 'e2', 1, 200)");
		statement.addBatch("INSERT INTO emp VALUES (3, 'e3', 2, 300)");
		statement.addBatch("INSERT INTO emp VALUES (4, 'e4', 1, 400)");
		assertEquals("[1, 1, 1, 1, 1, 1]", Arrays.toString(statement.executeBatch()));
		assertEquals(1, statement.executeUpdate("UPDATE emp SET pay = pay * 2 WHERE id = 1"));
		assertEquals(1, statement.executeUpdate("DELETE FROM emp WHERE id = 4"));
		// The count is the number of rows copied: e1 and e3 are in dept 2.
		assertEquals(2, statement.executeUpdate("CREATE TABLE top AS SELECT id, pay FROM emp WHERE dept = 2"));
		// For an update, execute returns false and the row count comes from getUpdateCount.
		assertFalse(statement.execute("UPDATE dept SET name = 'Ops' WHERE id = 2"));
		assertEquals(1, statement.getUpdateCount());

		Statement other = connect().createStatement();
		assertTrue(other.execute("SELECT id, pay FROM top ORDER BY pay DESC"));
		// A second connection reads these rows, so they were written to the folder's files. e1's
		// pay is 200 after the doubling.
		assertEquals("ID,PAY;3,300.0;1,200.0", rows(other.getResultSet()));
		assertEquals("NAME,DNAME;e1,Ops;e2,IT;e3,Ops", rows(other.executeQuery(
				"SELECT e.name, d.name AS dname FROM emp e JOIN dept d ON e.dept = d.id WHERE e.id < 9 ORDER BY 1")));
		ResultSet groups = other.executeQuery("SELECT dept, COUNT(*) AS n, SUM(pay) AS total FROM emp GROUP BY dept ORDER BY dept");
		assertTrue(groups.next());
		assertEquals(1, groups.getInt("dept"));
		// With e4 deleted, dept 1 holds only e2, so the total is 200.
		assertEquals(200.0, groups.getDouble("total"), 0);
		// The SUM column is reported as DOUBLE.
		assertEquals(Types.DOUBLE, groups.getMetaData().getColumnType(3));
		// A missing table file, a SELECT with no column list and a string placed in an INT column
		// must each raise SQLException.
		String[] wrong = { "SELECT * FROM nofile", "SELECT FROM emp", "INSERT INTO emp (id) VALUES ('x')" };
		for (int i = 0; i < wrong.length; i++) {
			try {
				other.execute(wrong[i]);
				fail(wrong[i]);
			} catch (SQLException expected) {
			}
		}
	}

	@Test
	public void preparedStatementsTakeParameters() throws Exception {
		Connection connection = connect();
		connection.createStatement().executeUpdate("CREATE TABLE t (id INT, name VARCHAR(8), score DOUBLE, day DATE, memo LONGVARCHAR)");
		PreparedStatement insert = connection.prepareStatement("INSERT INTO t VALUES (?, ?, ?, ?, ?)");
		for (int i = 1; i <= 3; i++) {
			insert.setInt(1, i);
			insert.setString(2, "n" + i);
			insert.setDouble(3, i / 4.0);
			insert.setTimestamp(4, new Timestamp(86400000L * i));
			// Row 2 runs at once with a null memo, while rows 1 and 3 go into the batch, so the
			// batch returns two counts.
			if (i == 2) {
				insert.setNull(5, Types.LONGVARCHAR);
				assertEquals(1, insert.executeUpdate());
			} else {
				insert.setString(5, "memo " + i);
				insert.addBatch();
			}
		}
		assertEquals("[1, 1]", Arrays.toString(insert.executeBatch()));
		// The quoted '?' is a literal, so the statement has only one parameter. Scores are i/4
		// (0.25, 0.5, 0.75), so ids 2 and 3 pass.
		PreparedStatement query = connection.prepareStatement("SELECT id, day, memo FROM t WHERE score >= ? AND name <> '?' ORDER BY id");
		query.setDouble(1, 0.5);
		assertEquals("ID,DAY,MEMO;2,1970-01-03 00:00:00.0,null;3,1970-01-04 00:00:00.0,memo 3", rows(query.executeQuery()));
		PreparedStatement unset = connection.prepareStatement("SELECT id FROM t WHERE id = ? OR id = ?");
		// The second parameter is left unset, so executing must raise SQLException.
		unset.setInt(1, 1);
		try {
			unset.executeQuery();
			fail();
		} catch (SQLException expected) {
		}
	}
}
