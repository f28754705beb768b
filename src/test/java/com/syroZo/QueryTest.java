/*
 * Tests the SQL engine of Catalog by running queries against small tables and comparing each
 * result with its rows joined as text, rows split by ";" and values by ",". Before every test,
 * fill builds a new catalog with tables a, b and e, so rows changed by one test never reach
 * another. The tests cover joins, aggregates, unions and subqueries, user functions that Catalog
 * looks up by a class and method path, and queries answered through a hash index.
 */
package com.syroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

public class QueryTest {
	/**
	 * Replaced by fill before each test.
	 */
	Catalog catalog;

	/**
	 * Public and static so that registerFunction can reach it by the path
	 * "com.syroZo.QueryTest.twice"; for id 1, TWICE(id) + 3 gives 5.
	 */
	public static int twice(int x) {
		return 2 * x;
	}

	/**
	 * Returns "nobody" for null, which the greet(NULL) column checks.
	 */
	public static String greet(String name) {
		return name == null ? "nobody" : "hi " + name;
	}

	String query(String sql) throws Exception {
		return CatalogTest.rows(catalog.executeQuery(sql));
	}

	@Before
	public void fill() throws Exception {
		catalog = new Catalog();
		// Table a holds ids 1 to 3. In b, aid 1 has two rows and aid 4 has one row that matches
		// nothing in a. Table e stays empty for the aggregates over no rows.
		catalog.execute("CREATE TABLE a (id INT, name VARCHAR(10)); CREATE TABLE b (aid INT, v DOUBLE); CREATE TABLE e (x INT);"
				+ "INSERT INTO a VALUES (1, 'one'); INSERT INTO a VALUES (2, 'two'); INSERT INTO a VALUES (3, 'three');"
				+ "INSERT INTO b VALUES (1, 1.5); INSERT INTO b VALUES (1, 2.5); INSERT INTO b VALUES (4, 9)");
	}

	@Test
	public void joins() throws Exception {
		// Only b's (4, 9) row passes v > 5, and the cross join pairs it with every row of a.
		assertEquals("1,4;2,4;3,4", query("SELECT a.id, b.aid FROM a, b WHERE b.v > 5"));
		assertEquals("one,1.5;one,2.5", query("SELECT x.name, y.v FROM a x INNER JOIN b y ON x.id = y.aid"));
		// Rows 2 and 3 of a have no match in b, so v is null for them.
		assertEquals("1,1.5;1,2.5;2,null;3,null", query("SELECT id, v FROM a LEFT OUTER JOIN b ON id = aid"));
		// b's row with aid 4 has no match in a, so id is null.
		assertEquals("1,1;1,1;null,4", query("SELECT id, aid FROM a RIGHT JOIN b ON b.aid = a.id"));
		assertEquals("1,1;1,1;2,null;3,null;null,4", query("SELECT id, aid FROM a FULL OUTER JOIN b ON a.id = b.aid"));
		assertEquals("1,one,1", query("SELECT a.*, c.aid FROM a JOIN b c ON a.id = c.aid WHERE c.v < 2"));
		assertEquals("2,2", query("SELECT a.id, z.id FROM a JOIN a z ON a.id = z.id AND a.name = z.name WHERE z.id = 2"));
		// Each must throw SQLEngineException: an unknown column, and ON conditions whose two sides
		// both come from a.
		String[] wrong = { "SELECT * FROM a JOIN b ON a.nope = b.aid", "SELECT * FROM a JOIN b ON id = id",
				"SELECT * FROM a JOIN b ON a.id = a.name" };
		for (int i = 0; i < wrong.length; i++) {
			try {
				query(wrong[i]);
				fail(wrong[i]);
			} catch (SQLEngineException expected) {
			}
		}
	}

	@Test
	public void aggregates() throws Exception {
		// Over no rows, the COUNT forms give 0 while SUM, AVG and MAX give null.
		assertEquals("0,0,null,null,null,0", query("SELECT COUNT(*), COUNT(x), SUM(x), AVG(x), MAX(x), COUNT(DISTINCT x) FROM e"));
		assertEquals("", query("SELECT x, COUNT(*) FROM e GROUP BY x"));
		// For aid 1: count 2, sum 1.5 + 2.5 = 4.0, average 2.0, max 2.5 and sum times two 8.0.
		assertEquals("1,2,4.0,2.0,2.5,8.0;4,1,9.0,9.0,9.0,18.0",
				query("SELECT aid, COUNT(*) AS n, SUM(v), AVG(v), MAX(v), SUM(v) * 2 FROM b GROUP BY aid ORDER BY aid"));
		// This adds a row whose v is null, so COUNT(*) is 4 while COUNT(v) is 3. AVG(aid) is
		// (1+1+4+4)/4 = 2.5 and MAX(v)/3 is 9/3 = 3.0.
		catalog.executeUpdate("INSERT INTO b (aid) VALUES (4)");
		assertEquals("4,3,2,2.5,3.0", query("SELECT COUNT(*), COUNT(v), COUNT(DISTINCT aid), AVG(aid), MAX(v) / 3 FROM b"));
		try {
			query("SELECT AVG(name) FROM a");
			fail();
		} catch (SQLEngineException expected) {
		}
	}

	@Test
	public void unionsAndSubqueries() throws Exception {
		// UNION drops b's two duplicate 1s, and ORDER BY 1 sorts by the first column's position.
		assertEquals("1;2;3;4", query("SELECT id FROM a UNION SELECT aid FROM b ORDER BY 1"));
		// UNION ALL keeps all three 1s, and ORDER BY may name the first select's column.
		assertEquals("4;3;2;1;1;1", query("SELECT id FROM a UNION ALL SELECT aid FROM b ORDER BY id DESC"));
		assertEquals("one", query("SELECT name FROM a WHERE id IN (SELECT aid FROM b)"));
		// Every b row has v > 0, so aids 1 and 4 exclude id 1.
		assertEquals("two;three", query("SELECT name FROM a WHERE id NOT IN (SELECT aid FROM b WHERE v > 0)"));
		// The derived table s renames name to n, and the text sort puts "three" before "two".
		assertEquals("three;two", query("SELECT s.n FROM (SELECT name AS n, id FROM a WHERE id > 1) s ORDER BY s.n"));
		assertEquals("1;4", query("SELECT DISTINCT aid FROM b"));
	}

	@Test
	public void userFunctions() throws Exception {
		// Registration is static on Catalog. "greet" is registered in lower case yet GREET(name)
		// also resolves to it.
		Catalog.registerFunction("TWICE", "com.syroZo.QueryTest.twice");
		Catalog.registerFunction("greet", "com.syroZo.QueryTest.greet");
		assertEquals("5,hi one,nobody", query("SELECT TWICE(id) + 3, GREET(name), greet(NULL) FROM a WHERE id = 1"));
		// Each must fail: a name that is already registered, a class that does not exist, and a
		// path with no dot.
		String[][] wrong = { { "TWICE", "com.syroZo.QueryTest.twice" }, { "ZZ", "no.such.Type.m" }, { "YY", "nodot" } };
		for (int i = 0; i < wrong.length; i++) {
			try {
				Catalog.registerFunction(wrong[i][0], wrong[i][1]);
				fail(wrong[i][0]);
			} catch (Exception expected) {
			}
		}
		try {
			query("SELECT NOPE(id) FROM a");
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void queryReadsRowsThroughHashIndex() throws Exception {
		Columns columns = new Columns();
		columns.add(new Column("aid"));
		catalog.registerHashIndex(new HashIndex(catalog.getTable("b"), columns), "bx");
		// Row (1, 1.5) becomes aid 4, row (1, 2.5) is deleted and (1, 7) is added, all through the
		// catalog.
		catalog.execute("UPDATE b SET aid = 4 WHERE v = 1.5; DELETE FROM b WHERE v = 2.5; INSERT INTO b VALUES (1, 7)");
		// the index keeps its own order, updated rows last
		assertEquals("4,9.0;4,1.5", query("SELECT * FROM b WHERE aid = 4 AND v > 0"));
		// a row added behind the index's back is seen by a scan, not by a lookup
		SQLTable b = catalog.getTable("b");
		b.addRecord(new Record(b.getColumns(), new Object[] { new Integer(4), new Double(3) }));
		assertEquals("4,9.0;4,1.5", query("SELECT * FROM b WHERE aid = 4"));
		// Adding 0 turns the condition into an expression, so the rows come in table order: the
		// updated row keeps its first place and the direct row comes last.
		assertEquals("4,1.5;4,9.0;4,3.0", query("SELECT * FROM b WHERE aid + 0 = 4"));
	}
}
