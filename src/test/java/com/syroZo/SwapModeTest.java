/*
 * Runs one workload in memory mode and again in swap mode, then requires the same text from both
 * except the final storage flag. run creates a table with a column of every kind, a listener that
 * records each change, and a hash index on s. It then inserts rows with parameters, updates and
 * deletes, and joins the results of queries, an index lookup, the event log and the memory-only
 * flag into one string. The mode is static on Catalog, so the @After method sets memory mode again
 * even when a test fails partway.
 */
package com.syroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import velvinex.utils.swap.SwapManager;

public class SwapModeTest {

	@After
	public void memory() {
		Catalog.setMemoryMode();
	}

	// every kind of statement; the results, the index, the events and the storage in one text
	String run() throws Exception {
		Catalog catalog = new Catalog();
		catalog.executeUpdate("CREATE TABLE t (i INTEGER, l BIGINT, f FLOAT, d DOUBLE, s VARCHAR(8), ts TIMESTAMP, b BOOLEAN, m LONGVARCHAR)");
		final Vector events = new Vector();
		catalog.addSQLTableListener("t", new SQLTableListener() {
			public void recordChanged(RecordEvent e) {
				// Each event is logged as the new i, followed by "<" and the old i when the change
				// is an update.
				events.add(e.getRec().getValue(0) + (e.isUpdated() ? "<" + e.getOldRec().getValue(0) : ""));
			}
		});
		Columns byS = new Columns();
		byS.add(new Column("s"));
		HashIndex index = new HashIndex(catalog.getTable("t"), byS);
		catalog.registerHashIndex(index, "byS");
		Hashtable params = new Hashtable();
		// Twelve rows: i cycles through 0 to 4, s through k0 to k2, and each row's date is one day
		// later than the last.
		for (int i = 0; i < 12; i++) {
			params.put(new Integer(1), new Integer(i % 5));
			params.put(new Integer(2), "k" + i % 3);
			params.put(new Integer(3), new Date(86400000L * i));
			params.put(new Integer(4), Boolean.valueOf(i % 2 == 0));
			params.put(new Integer(5), "memo " + i);
			catalog.executeUpdate("INSERT INTO t VALUES (?, 7, 1.5, 2.25, ?, ?, ?, ?)", params);
		}
		// The update hits the rows with i = 3 (two rows), doubling l and setting s to 'k9'; the
		// delete removes the rows with i = 4.
		catalog.execute("INSERT INTO t (i) VALUES (99); UPDATE t SET l = l * 2, s = 'k9' WHERE i = 3; DELETE FROM t WHERE i = 4");
		String rows = CatalogTest.rows(catalog.executeQuery("SELECT * FROM t WHERE i < 99 ORDER BY i DESC, s"))
				+ "|" + CatalogTest.rows(catalog.executeQuery("SELECT * FROM t WHERE i = 99"))
				+ "|" + CatalogTest.rows(catalog.executeQuery("SELECT DISTINCT s, b FROM t ORDER BY 1, 2"))
				+ "|" + CatalogTest.rows(catalog.executeQuery("SELECT i, SUM(l) FROM t WHERE s = 'k9' GROUP BY i"))
				+ "|" + CatalogTest.rows(index.findTable(CatalogTest.key("k9")))
				+ "|" + events + "|" + catalog.getTable("t").getData().isMemoryOnly();
		// The text is gathered before clear, so the catalog's contents can no longer affect it.
		catalog.clear();
		return rows;
	}

	@Test
	public void swapModeGivesTheResultsOfMemoryMode() throws Exception {
		String memory = run();
		SwapManager.sortRecordsBuffer = 3;
		Catalog.setSwapMode();
		String swap = run();
		Catalog.setMemoryMode();
		assertTrue(memory.endsWith("|true"));
		assertTrue(swap.endsWith("|false"));
		// The row inserted with only i set must come back with null in every other column.
		assertTrue(swap.indexOf("|99,null,null,null,null,null,null,null|") > 0);
		// The trailing "true" (4 chars) and "false" (5 chars) are cut so that the rest can be
		// compared exactly.
		assertEquals(memory.substring(0, memory.length() - 4), swap.substring(0, swap.length() - 5));
		assertFalse(Catalog.isSwapMode());
	}
}
