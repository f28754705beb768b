/*
 * Moves tables between the in-memory Catalog and DBF files in a temporary folder, through the
 * static methods of DefaultSQLTableAdapter. The first test creates a file from a table's columns,
 * saves the rows, appends later rows, loads the file into a second catalog, pumps the file's rows
 * into an existing table again, and converts single records in both directions. The second test
 * saves a table, wraps the file as DBFStoreData and sorts it with a small static sort buffer.
 */
package com.syroZo;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velvinex.database.DefaultSQLTableAdapter;
import velvinex.database.StoreRecordIF;
import velvinex.database.StoreTableIF;
import velvinex.database.StoreTableReaderIF;
import velvinex.jdbc.dbf.store.DBFSchema;
import velvinex.jdbc.dbf.store.DBFStoreData;
import velvinex.utils.swap.SwapManager;

public class StoreAdapterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadQuerySaveAppendAndConvert() throws Exception {
		Catalog catalog = new Catalog();
		catalog.execute("CREATE TABLE p (id INT, name VARCHAR(8), score DOUBLE, memo LONGVARCHAR, ok BOOLEAN);"
				+ "INSERT INTO p (id, name, score) VALUES (2, 'bo', 1.5); INSERT INTO p (id, name, memo) VALUES (1, 'al', 'note')");
		// The schema is rooted at the temporary folder, and the table's file is named after "p".
		StoreTableIF store = new DBFSchema(folder.getRoot().getPath(), new Properties()).getTable("p");
		SQLTable p = catalog.getTable("p");
		// The file must be created from the column list before any save.
		store.create(DefaultSQLTableAdapter.convertColumns2Fields(p.getColumns()));
		DefaultSQLTableAdapter.saveSQLTable(p, store);
		catalog.executeUpdate("INSERT INTO p (id, name) VALUES (3, 'cy')");
		// The reloaded table below holds three rows, so this call writes only the row inserted
		// after the save.
		DefaultSQLTableAdapter.appendStoreTable(p, store, 1);

		Catalog loaded = new Catalog();
		loaded.registerTable(DefaultSQLTableAdapter.getSQLTable(store), "p");
		assertEquals("1,al,note;2,bo,null;3,cy,null", CatalogTest.rows(loaded.executeQuery("SELECT id, name, memo FROM p ORDER BY id")));
		assertEquals(11, loaded.getTable("p").getColumns().get(3).getKind());
		// Pumping the file's three rows into this table brings it to six, so it already holds
		// three rows after loading.
		SQLTable some = DefaultSQLTableAdapter.getSQLTable(store, 3);
		StoreTableReaderIF reader = store.getReader();
		DefaultSQLTableAdapter.pumpSQLTable(some, reader, reader.getFields());
		reader.close();
		assertEquals(6, some.getRowCount());

		// Record 0 is the first row saved, (2, 'bo', 1.5), whose memo was never set and so comes
		// back null.
		StoreRecordIF record = DefaultSQLTableAdapter.getStoreRecord(0, some.getRecord(0));
		assertEquals(null, record.getObjects()[3]);
		assertEquals(some.getRecord(0).getArrayListRow(), DefaultSQLTableAdapter.getSQLTableRecord(record).getArrayListRow());
	}

	@Test
	public void storeDataStreamsAndSorts() throws Exception {
		Catalog catalog = new Catalog();
		// The w values in insert order are b, d, null, a and c.
		catalog.execute("CREATE TABLE s (n INT, w VARCHAR(4)); INSERT INTO s VALUES (1, 'b'); INSERT INTO s VALUES (2, 'd');"
				+ "INSERT INTO s (n) VALUES (3); INSERT INTO s VALUES (4, 'a'); INSERT INTO s VALUES (5, 'c')");
		StoreTableIF store = new DBFSchema(folder.getRoot().getPath(), new Properties()).getTable("s");
		store.create(DefaultSQLTableAdapter.convertColumns2Fields(catalog.getTable("s").getColumns()));
		DefaultSQLTableAdapter.saveSQLTable(catalog.getTable("s"), store);
		DBFStoreData data = new DBFStoreData(store);
		assertEquals(5, data.size());
		SortItems byW = new SortItems();
		byW.add(new ColumnRef(new Column("w"), false));
		// A static field: the value stays set for every later test in the same JVM.
		SwapManager.sortRecordsBuffer = 2;
		DataIF sorted = data.sort(new OrderComparator(catalog.getTable("s"), byW));
		StringBuffer order = new StringBuffer();
		for (sorted.beforeFirst(); sorted.hasNext();) {
			order.append(sorted.next().get(0));
		}
		// The sort by w gives d, c, b, a with the null last, so the n values read 2, 5, 1, 4, 3;
		// here false yields descending order.
		assertEquals("25143", order.toString());
	}
}
