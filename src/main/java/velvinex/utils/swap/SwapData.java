/*
 * Keeps a table's rows in a swap file that is created lazily, the first time a method needs it.
 * Reads, writes and sort all go through that file. Every I/O failure is rethrown as an
 * UnknownError carrying only the message. sort and clear delete the file and reset the object, and
 * a later add starts a new file.
 */
package velvinex.utils.swap;

import com.syroZo.DataIF;
import com.syroZo.NullValue;

import java.util.ArrayList;
import java.util.Comparator;

import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.utils.sorting.BalancedMergeSort;

/**
 * The rows of a table kept in a swap file: the data of an SQLTable in swap mode.
 * The file is made when the first row comes.
 */
public class SwapData implements DataIF {
	private SwapFile file;
	private StoreFieldIF[] fields;
	/**
	 * The cursor is the index of the last row returned by next, with -1 meaning before the first
	 * row.
	 */
	private int cursor = -1;

	public SwapData(StoreFieldIF[] fields) {
		this(null, fields);
	}
	public SwapData(SwapFile file, StoreFieldIF[] fields) {
		this.file = file;
		this.fields = fields;
	}

	/**
	 * This method creates the file when none exists yet, unlike size, flush and beforeFirst, which
	 * treat a missing file as an empty table.
	 */
	private SwapFile file() {
		try {
			if (file == null) {
				file = new SwapFile(SwapManager.newSwapFileName(), fields, false);
			}
			return file;
		} catch (Exception e) {
			throw new UnknownError(e.getMessage());
		}
	}

	/**
	 * A record of a swap file as a row, NULL held as NullValue.
	 */
	public static ArrayList toRow(StoreRecordIF record) {
		Object[] objects = record.getObjects();
		ArrayList row = new ArrayList();
		for (int i = 0; i < objects.length; i++) {
			// A null column becomes NullValue, so the rows never hold Java null.
			row.add(objects[i] == null ? NullValue.getNullValue() : objects[i]);
		}
		return row;
	}

	public void beforeFirst() {
		try {
			cursor = -1;
			if (file != null) {
				// Flushes pending writes and reopens the input, so next reads from the first row
				// and includes rows added since.
				file.flush();
				file.reopenInput();
			}
		} catch (Exception e) {
			throw new UnknownError(e.getMessage());
		}
	}
	public boolean hasNext() {
		// hasNext compares the cursor with the record count. With 3 rows, hasNext is true for
		// cursor values -1, 0 and 1.
		return cursor + 1 < size();
	}
	public ArrayList next() {
		try {
			cursor++;
			return toRow(file().nextRecord());
		} catch (Exception e) {
			throw new UnknownError(e.getMessage());
		}
	}
	public ArrayList get(int index) {
		try {
			// Flushes first so that access by index sees rows added since the last flush.
			file().flush();
			return toRow(file().getRecord(index));
		} catch (Exception e) {
			throw new UnknownError(e.getMessage());
		}
	}
	public void add(ArrayList row) {
		try {
			file().addRecord(row.toArray());
		} catch (Exception e) {
			throw new UnknownError(e.getMessage());
		}
	}
	public void set(int index, ArrayList row) {
		try {
			file().flush();
			file().updateRecord(index, row.toArray());
		} catch (Exception e) {
			throw new UnknownError(e.getMessage());
		}
	}
	public void remove(int index) {
		try {
			file().removeRecord(index);
		} catch (Exception e) {
			throw new UnknownError(e.getMessage());
		}
	}
	public void pack() {
		flush();
		file().pack();
	}
	// the sorted rows are a new swap file; this one is deleted
	public DataIF sort(Comparator comparator) throws Exception {
		DataIF sorted = BalancedMergeSort.execute(this, fields, SwapManager.sortRecordsBuffer,
				SwapManager.sortNumberOfFiles, comparator);
		// The sorted rows live in the file returned by execute. This object is emptied, so callers
		// must use the return value.
		clear();
		return sorted;
	}
	public int size() {
		return file == null ? 0 : file.getRecordCount();
	}
	public DataIF cloneData() {
		try {
			// Copies the file under a new swap name, so the clone and this object do not share a
			// file.
			return new SwapData(file().cloneSwap(SwapManager.newSwapFileName()), fields);
		} catch (Exception e) {
			throw new UnknownError(e.getMessage());
		}
	}
	public void flush() {
		try {
			if (file != null) {
				file.flush();
			}
		} catch (Exception e) {
			throw new UnknownError(e.getMessage());
		}
	}
	public void clear() {
		try {
			if (file != null) {
				file.delete();
			}
		} catch (Exception e) {
			throw new UnknownError(e.getMessage());
		}
		// Dropping the file reference means size returns 0 and the next write creates a new file.
		file = null;
		cursor = -1;
	}
	public boolean isMemoryOnly() {
		return false;
	}
	public boolean supportsUpdates() {
		return true;
	}
	public boolean supportsPositioningReading() {
		return true;
	}
}
