/*
 * Tests the Catalog SQL engine on an in-memory table emp that each test rebuilds. The tests cover
 * DML counts, query expressions and ordering, scripts, table registration, listeners, hash
 * indexes, and the errors raised by bad statements. rows flattens a result to text so that one
 * assertEquals can check both order and NULLs.
 */
package com.syroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class CatalogTest {
	Catalog catalog;

	// rows as "a,b;c,d", NULL as null
	static String rows(SQLTable table) {
		StringBuffer s = new StringBuffer();
		table.beforeFirst();
		while (table.hasNext()) {
			Record r = table.next();
			for (int i = 0; i < r.getRecordColumns().size(); i++) {
				// Rows are separated by ";" and columns by ",". The row separator is added only
				// when something has already been written.
				s.append(i > 0 ? "," : s.length() > 0 ? ";" : "").append(r.getValue(i).isNull() ? "null" : r.getValue(i).getString());
			}
		}
		return s.toString();
	}

	String query(String sql) throws Exception {
		return rows(catalog.executeQuery(sql));
	}

	@Before
	public void fill() throws Exception {
		catalog = new Catalog();
		// Builds three rows. Bob has no salary or big, and Cy's has no dept or big. The doubled
		// quote in 'Cy''s' stores a single quote.
		catalog.execute("CREATE TABLE emp (id INTEGER, name VARCHAR(20), dept CHAR(5), salary DOUBLE, big BIGINT);"
				+ "INSERT INTO emp VALUES (1, 'Ann', 'IT', 1000.5, 5);"
				+ "INSERT INTO emp (id, name, dept) VALUES (2, 'Bob', 'HR');"
				+ "INSERT INTO emp (name, id, salary) VALUES ('Cy''s', 3, 3000)");
	}

	@Test
	public void createInsertUpdateDeleteCountRows() throws Exception {
		Hashtable params = new Hashtable();
		params.put(new Integer(1), new Integer(4));
		params.put(new Integer(2), "Dan");
		assertEquals(1, catalog.executeUpdate("INSERT INTO emp (id, name) VALUES (?, ?)", params));
		// The condition salary > 999 matches Ann (1000.5) and Cy's (3000) but not Bob or Dan,
		// whose salary is NULL. It doubles their salaries to 2001.0 and 6000.0.
		assertEquals(2, catalog.executeUpdate("UPDATE emp SET salary = salary * 2, dept = 'X' WHERE salary > 999"));
		// Removes Bob (HR) and Dan, whose dept is NULL.
		assertEquals(2, catalog.executeUpdate(Catalog.prepareUpdate("DELETE FROM emp WHERE dept IS NULL OR dept = 'HR'")));
		assertEquals("1,Ann,X,2001.0,5;3,Cy's,X,6000.0,null", query("SELECT * FROM emp"));
		// Only Cy's has a salary above 3000. The new table keeps salary as a DOUBLE column.
		assertEquals(1, catalog.executeUpdate("CREATE TABLE rich AS SELECT id, salary FROM emp WHERE salary > 3000"));
		assertEquals("3,6000.0", query("SELECT * FROM rich"));
		assertEquals(Value.DOUBLE, catalog.getTable("rich").getColumns().get(1).getKind());
	}

	@Test
	public void selectExpressionsConditionsAndOrder() throws Exception {
		// The alias n serves in ORDER BY, and the IN list leaves out Cy's, whose dept is NULL.
		assertEquals("2,Bob;1,Ann", query("SELECT id, name AS n FROM emp WHERE dept IN ('IT', 'HR') ORDER BY n DESC"));
		// With id 3, the expressions give 1 + 3 * 2 = 7, (3 + 1) * 1 = 4 and -3.
		assertEquals("Cy's,7,4,-3", query("SELECT e.name, 1 + id * 2, (id + 1) * (3 - 2), -id FROM emp e WHERE NOT id < 3"));
		// 3 / 2 gives 1.5, so division does not truncate integers.
		assertEquals("1.5", query("SELECT id / 2 FROM emp WHERE id = 3"));
		// 'a%' matches Ann in spite of the case. NOT LIKE '_o_' drops Bob and keeps Cy's.
		assertEquals("Ann;Cy's", query("SELECT name FROM emp WHERE name LIKE 'a%' OR name NOT LIKE '_o_' ORDER BY 1"));
		assertEquals("2", query("SELECT id FROM emp WHERE id BETWEEN 2 AND 2.5 AND NOT id NOT BETWEEN 1 AND 9"));
		// Neither big = 5 nor big <> 5 holds when big is NULL, so only Ann is returned.
		assertEquals("1,IT", query("SELECT id, dept FROM emp WHERE salary IS NOT NULL AND (big = 5 OR big <> 5)"));
		assertEquals("2", query("SELECT id FROM emp WHERE salary IS NULL AND id NOT IN (1, 3)"));
		// NULL sorts after the other values, both here and as the big key in the next line.
		assertEquals("HR;IT;null", query("SELECT DISTINCT dept FROM emp ORDER BY dept"));
		assertEquals("1,5;2,null;3,null", query("SELECT id, big FROM emp ORDER BY big, id"));
		Hashtable params = new Hashtable();
		params.put(new Integer(1), new Double(1.0));
		params.put(new Integer(2), "B%");
		assertEquals("Bob", rows(catalog.executeQuery(Catalog.prepareQuery("SELECT name FROM emp WHERE id > ? AND name LIKE ?", params))));
	}

	@Test
	public void scriptSkipsCommentLinesAndReturnsLastQuery() throws Exception {
		// Comment lines and an empty statement are skipped. The result is that of the last query.
		SQLTable result = catalog.execute("-- a script\nCREATE TABLE s (a INT);\n-- fill it\nINSERT INTO s VALUES (1);"
				+ "INSERT INTO s VALUES (2);\n-- nothing else\n;SELECT a FROM s ORDER BY a DESC");
		assertEquals("2;1", rows(result));
	}

	@Test
	public void tablesAreRegisteredListedAndDropped() throws Exception {
		Columns columns = new Columns();
		columns.add(new Column("x"));
		SQLTable table = new SQLTable(columns);
		catalog.registerTable(table, "own");
		// The row is inserted after registration and is still visible to the query, so the catalog
		// holds the table itself.
		table.insert(new Object[] { "v" });
		assertEquals("v", query("SELECT own.x FROM own"));
		assertEquals(2, catalog.getTables().size());
		catalog.executeUpdate("UPDATE own SET x = 'w'");
		assertEquals(1, catalog.getRowProcessedCount());
		// Names are matched ignoring case, for tables here and for hash indexes in the next test.
		catalog.dropTable("OWN");
		assertNull(catalog.getTable("own"));
		catalog.clear();
		assertEquals(0, catalog.getTables().size());
	}

	@Test
	public void listenersSeeInsertUpdateAndDelete() throws Exception {
		final Vector seen = new Vector();
		SQLTableListener listener = new SQLTableListener() {
			public void recordChanged(RecordEvent e) {
				seen.add((e.isInserted() ? "I" : e.isUpdated() ? "U" : "D") + e.getRec().getValue(0)
						+ (e.isUpdated() ? "<" + e.getOldRec().getValue(0) : ""));
			}
		};
		catalog.addSQLTableListener("emp", listener);
		// Expects one event per change, in order. An update event also carries the old record.
		catalog.execute("INSERT INTO emp (id) VALUES (9); UPDATE emp SET id = 8 WHERE id = 9; DELETE FROM emp WHERE id = 8");
		catalog.removeSQLTableListener("emp", listener);
		// This delete comes after the listener is removed, so it adds nothing to seen.
		catalog.executeUpdate("DELETE FROM emp");
		assertEquals("[I9, U8<9, D8]", seen.toString());
	}

	@Test
	public void hashIndexFollowsInsertUpdateDelete() throws Exception {
		Columns columns = new Columns();
		columns.add(new Column("dept"));
		HashIndex index = new HashIndex(catalog.getTable("emp"), columns);
		catalog.registerHashIndex(index, "byDept");
		catalog.execute("INSERT INTO emp (id, dept) VALUES (4, 'IT'); UPDATE emp SET dept = 'HR' WHERE id = 1;"
				+ "UPDATE emp SET name = 'Bo' WHERE id = 2; DELETE FROM emp WHERE id = 4");
		// Row 4 joins IT and is then deleted, and Ann moves to HR, which leaves IT empty. Renaming
		// Bob keeps him under HR, where he is listed before Ann.
		assertEquals("", rows(index.findTable(key("IT"))));
		assertEquals("2,Bo,HR,null,null;1,Ann,HR,1000.5,5", rows(index.findTable(key("HR"))));
		catalog.dropHashIndexesByTableName("emp");
		assertNull(catalog.getHashIndex("BYDEPT"));
	}

	static Vector key(Object value) {
		Vector key = new Vector();
		key.add(value);
		return key;
	}

	@Test
	public void mistakesEndInSQLEngineException() throws Exception {
		String[] updates = { "INSERT INTO nosuch VALUES (1)", "CREATE TABLE d (a INT, a INT)",
				"INSERT INTO emp (id) VALUES ('x')", "INSERT INTO emp (id) VALUES (?)", "UPDATE emp SET nope = 1",
				"CREATE TABLE emp (a INT)", "DROP TABLE emp" };
		String[] queries = { "SELECT * FROM nosuch", "SELECT nosuch FROM emp", "SELECT id / (id - id) FROM emp",
				"", "SELECT id FROM emp ORDER BY 6", "SELECT id FROM emp WHERE id LIKE 'a'",
				"SELECT id FROM emp WHERE name > 3", "SELECT id FROM emp WHERE" };
		// Each statement must throw SQLEngineException. In the failure message, i counts the
		// updates first and then the queries.
		for (int i = 0; i < updates.length + queries.length; i++) {
			try {
				if (i < updates.length) {
					catalog.executeUpdate(updates[i]);
				} else {
					catalog.executeQuery(queries[i - updates.length]);
				}
				fail("no error for " + i);
			} catch (SQLEngineException expected) {
			}
		}
	}
}
