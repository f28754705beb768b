/*
 * Tests SwapFile, which stores records of typed fields in a file, and BalancedMergeSort, which
 * sorts a MemoryData. The first test adds records, reads them in order, removes and packs, updates
 * by position, clones into a second file that it then changes on its own, restarts reading with
 * reopenInput and deletes both files. The second test sorts 23 shuffled rows in descending order
 * of the first column and checks every row.
 */
package velvinex.utils.swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.syroZo.DataIF;
import com.syroZo.MemoryData;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.junit.Test;

import velvinex.database.DefaultStoreField;
import velvinex.database.StoreFieldIF;
import velvinex.database.types.MemoType;
import velvinex.utils.sorting.BalancedMergeSort;

public class SwapFileTest {
	/**
	 * Eight fields, one per type, created without lengths.
	 */
	static final StoreFieldIF[] FIELDS = { new DefaultStoreField("I", Types.INTEGER),
			new DefaultStoreField("S", Types.VARCHAR), new DefaultStoreField("L", Types.BIGINT),
			new DefaultStoreField("F", Types.FLOAT), new DefaultStoreField("D", Types.DOUBLE),
			new DefaultStoreField("T", Types.TIMESTAMP), new DefaultStoreField("B", Types.BOOLEAN),
			new DefaultStoreField("M", Types.LONGVARCHAR) };

	/**
	 * The same i always rebuilds the same record, so the expected values can be built again; the
	 * text includes a non-ASCII é.
	 */
	static Object[] record(int i) {
		return new Object[] { new Integer(i), "h\u00e9 " + i, new Long(i), new Float(i), new Double(i), new Date(i),
				Boolean.valueOf(i % 2 == 0), new MemoType("m" + i) };
	}

	@Test
	public void addReadUpdateRemovePackCloneDelete() throws Exception {
		SwapFile file = new SwapFile(SwapManager.newSwapFileName(), FIELDS, false);
		for (int i = 0; i < 5; i++) {
			// Record 2 is all nulls, to check that null is stored for every type.
			file.addRecord(i == 2 ? new Object[FIELDS.length] : record(i));
		}
		// The records are flushed before they are read back.
		file.flush();
		for (int i = 0; i < 5; i++) {
			assertEquals(Arrays.asList(i == 2 ? new Object[FIELDS.length] : record(i)), Arrays.asList(file.nextRecord().getObjects()));
		}
		assertNull(file.nextRecord());
		file.removeRecord(3);
		file.removeRecord(0);
		// pack reports the two removed records, which leaves record 1, the null record and record
		// 4 at positions 0 to 2.
		assertEquals(2, file.pack());
		file.updateRecord(2, record(7));
		assertEquals(Arrays.asList(record(7)), Arrays.asList(file.getRecord(2).getObjects()));
		// Record 8 goes to position 3, and the clone copies all four records. The clone then adds
		// 9 at position 4 and replaces it with 10, while the original keeps four records.
		file.addRecord(record(8));
		SwapFile clone = file.cloneSwap(SwapManager.newSwapFileName());
		clone.addRecord(record(9));
		clone.updateRecord(4, record(10));
		// Sequential reading starts over from the first record, which yields 1, null and 7.
		file.reopenInput();
		for (int i = 0; i < 3; i++) {
			Object[] expected = i == 1 ? new Object[FIELDS.length] : record(i == 0 ? 1 : 7);
			assertEquals(Arrays.asList(expected), Arrays.asList(file.nextRecord().getObjects()));
			assertEquals(Arrays.asList(expected), Arrays.asList(clone.getRecord(i).getObjects()));
		}
		assertEquals(5, clone.getRecordCount());
		assertEquals(Arrays.asList(record(8)), Arrays.asList(clone.getRecord(3).getObjects()));
		assertEquals(Arrays.asList(record(10)), Arrays.asList(clone.getRecord(4).getObjects()));
		file.delete();
		clone.delete();
		// delete removes the file from disk.
		assertFalse(new File(file.fileName).exists());
	}

	@Test
	public void mergeSortOfSeveralRuns() throws Exception {
		MemoryData data = new MemoryData();
		for (int i = 0; i < 23; i++) {
			// Because 7 and 23 share no factor, i*7 % 23 visits every value 0 to 22 once, in
			// shuffled order.
			data.add(new ArrayList(Arrays.asList(record(i * 7 % 23))));
		}
		DataIF sorted = BalancedMergeSort.execute(data, FIELDS, 4, 3, new Comparator() {
			public int compare(Object a, Object b) {
				// The comparator compares b with a, which reverses the natural order of the first
				// column.
				return ((Integer) ((ArrayList) b).get(0)).compareTo((Integer) ((ArrayList) a).get(0));
			}
		});
		assertEquals(23, sorted.size());
		sorted.beforeFirst();
		for (int i = 22; i >= 0; i--) {
			assertEquals(Arrays.asList(record(i)), sorted.next());
		}
		sorted.clear();
	}
}
