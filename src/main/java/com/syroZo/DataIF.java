/*
 * Sets out the row store behind a table, each row an ArrayList: a cursor run by beforeFirst,
 * hasNext and next, access by row index, sorting by a Comparator, and flags saying which of these
 * a store supports.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The rows of a table: a cursor, positioned access, updates and sorting.
 */
public interface DataIF {
	public void beforeFirst();
	public boolean hasNext();
	public ArrayList next();
	public ArrayList get(int index);
	public void add(ArrayList row);
	public void set(int index, ArrayList row);
	public void remove(int index);
	public void pack();
	public DataIF sort(Comparator comparator) throws Exception;
	public int size();
	public DataIF cloneData();
	public void flush();
	public void clear();
	public boolean isMemoryOnly();
	public boolean supportsUpdates();
	public boolean supportsPositioningReading();
}
