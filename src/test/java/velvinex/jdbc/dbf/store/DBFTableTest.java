/*
 * Writes and reads DBF tables through DBFSchema and DBFTable, using seven fields that cover one
 * SQL type each. write creates the People file and appends each row through a writer of its own,
 * and read collects the rows as object arrays. The tests check the type round trip and the nulls,
 * a second create on an existing table, the schema properties emptyAsNull, rightTrimStrings and
 * padChar, the getDBFObject and getJDBCObject conversions, and date conversion from four threads
 * at once on one table.
 */
package velvinex.jdbc.dbf.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velvinex.database.DefaultStoreField;
import velvinex.database.DefaultStoreRecord;
import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.StoreTableReaderIF;
import velvinex.database.StoreTableWriterIF;
import velvinex.database.types.MemoType;

public class DBFTableTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A value of -1 is passed for the length or decimal count where a field's type sets none.
	 */
	static DefaultStoreField field(String name, int type, int length, int decimals) {
		DefaultStoreField field = new DefaultStoreField(name, type);
		field.setLength(length);
		field.setDecimalCount(decimals);
		return field;
	}

	/**
	 * S is six characters wide, and D is ten wide with three decimals.
	 */
	static final StoreFieldIF[] FIELDS = { field("I", Types.INTEGER, -1, -1), field("S", Types.VARCHAR, 6, -1),
			field("L", Types.BIGINT, -1, -1), field("D", Types.DOUBLE, 10, 3), field("T", Types.TIMESTAMP, -1, -1),
			field("B", Types.BOOLEAN, -1, -1), field("M", Types.LONGVARCHAR, -1, -1) };

	static final Object[] ROW = { new Integer(7), "ab", new Long(12345678901L), new Double(2.125), new Date(86400000L * 3),
			Boolean.TRUE, new MemoType("a long memo") };

	DBFTable write(Properties properties, Object[][] rows) throws Exception {
		DBFTable table = new DBFSchema(folder.getRoot().getPath(), properties).getTable("People");
		table.create(FIELDS);
		for (int r = 0; r < rows.length; r++) {
			// Every row gets its own writer, closed before the next one opens, so each insert
			// appends to a file already written.
			StoreTableWriterIF writer = table.getWriter(null);
			writer.insertRecords(new StoreRecordIF[] { new DefaultStoreRecord(FIELDS, rows[r]) });
			writer.close();
		}
		return table;
	}

	static Object[][] read(DBFTable table) throws Exception {
		StoreTableReaderIF reader = table.getReader();
		// The array holds at most ten rows; copyOf trims it to the number read.
		Object[][] rows = new Object[10][];
		int count = 0;
		for (StoreRecordIF record = reader.nextRecord(); record != null; record = reader.nextRecord()) {
			rows[count++] = record.getObjects();
		}
		reader.close();
		return Arrays.copyOf(rows, count);
	}

	@Test
	public void createWriteAppendAndReadEveryType() throws Exception {
		DBFTable table = write(new Properties(), new Object[][] { ROW, new Object[FIELDS.length] });
		// A new schema opens the file as "PEOPLE", so these field types are read back from the
		// file, not taken from FIELDS.
		StoreTableReaderIF reader = new DBFSchema(folder.getRoot().getPath(), new Properties()).getTable("PEOPLE").getReader();
		StoreFieldIF[] fields = reader.getFields();
		reader.close();
		int[] types = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			types[i] = fields[i].getSQLType();
		}
		assertEquals(Arrays.toString(new int[] { Types.INTEGER, Types.VARCHAR, Types.BIGINT, Types.DOUBLE, Types.TIMESTAMP,
				Types.BOOLEAN, Types.LONGVARCHAR }), Arrays.toString(types));
		assertEquals(3, fields[3].getDecimalCount());
		Object[][] rows = read(table);
		assertEquals(2, rows.length);
		// The values are compared through their toString forms.
		assertEquals(Arrays.asList(ROW).toString(), Arrays.asList(rows[0]).toString());
		// a NULL logical is written as false by xBaseJ
		assertEquals("[null, null, null, null, null, false, null]", Arrays.asList(rows[1]).toString());
		try {
			// Creating a table that already exists must throw StoreException.
			table.create(FIELDS);
			fail();
		} catch (StoreException expected) {
		}
	}

	@Test
	public void schemaOptionsChangeWhatIsReadAndWritten() throws Exception {
		Properties properties = new Properties();
		// With both options off, strings keep their padding to the field width of six, and a blank
		// string does not become null.
		properties.setProperty("emptyAsNull", "false");
		properties.setProperty("rightTrimStrings", "false");
		Object[] blank = { new Integer(1), "", null, null, null, Boolean.FALSE, new MemoType("") };
		Object[][] rows = read(write(properties, new Object[][] { ROW, blank }));
		assertEquals("ab    ", rows[0][1]);
		assertEquals("      ", rows[1][1]);
		assertEquals("", rows[1][6].toString());
		// A null BIGINT still reads back as null with emptyAsNull off.
		assertNull(rows[1][2]);
		properties.setProperty("padChar", "_");
		// The folder is emptied so that the next write creates the file again, now with padChar
		// set.
		folder.delete();
		folder.create();
		DBFTable table = write(properties, new Object[][] { ROW });
		assertEquals("ab____", read(table)[0][1]);
		assertEquals("ab____", table.getDBFObject(FIELDS[1], "ab"));
		// The value is formatted with D's three decimals: 2.5 becomes "2.500".
		assertEquals("2.500", table.getDBFObject(FIELDS[3], new Double(2.5)));
		assertEquals("F", table.getDBFObject(FIELDS[5], Boolean.FALSE));
		// Day 3 from the epoch is written as yyyyMMdd, giving "19700104".
		assertEquals("19700104", table.getDBFObject(FIELDS[4], ROW[4]));
		assertEquals(Boolean.TRUE, table.getJDBCObject(FIELDS[5], "Y"));
	}

	@Test
	public void datesOfSeveralThreadsAtOnce() throws Exception {
		final DBFTable table = new DBFSchema(folder.getRoot().getPath(), new Properties()).getTable("People");
		final Vector wrong = new Vector();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// Each of the four threads converts its own 1000 days, 4000 dates in all.
			final int first = t * 1000;
			threads[t] = new Thread() {
				public void run() {
					// Each thread has its own SimpleDateFormat as the reference, because one
					// instance is not safe to share between threads.
					SimpleDateFormat own = new SimpleDateFormat("yyyyMMdd");
					for (int day = first; day < first + 1000; day++) {
						Date date = new Date(86400000L * day);
						try {
							// The table must convert a date to text and text to a date exactly as
							// the reference does. Mismatches and exceptions go into the Vector,
							// which is synchronized.
							if (!own.format(date).equals(table.getDBFObject(FIELDS[4], date))
									|| !own.parse(own.format(date)).equals(table.getJDBCObject(FIELDS[4], own.format(date)))) {
								wrong.add(date);
							}
						} catch (Exception e) {
							wrong.add(e);
						}
					}
				}
			};
			threads[t].start();
		}
		for (int t = 0; t < threads.length; t++) {
			// Joining every thread before the assert makes sure all results are in.
			threads[t].join();
		}
		assertEquals(0, wrong.size());
	}
}
