/*
 * Holds table rows as a List of ArrayLists, read either through one forward cursor (beforeFirst,
 * hasNext, next) or by index. Deletion is deferred: remove only marks an index, and pack later
 * rebuilds the list without the marked rows, so row positions stay stable between the two calls.
 * flush does nothing because all data stays in memory.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class MemoryData implements DataIF{
	protected List rows;
	/**
	 * Keys are the row indexes marked for deletion and the values are unused; marked rows still
	 * show up in get, next and size until pack runs.
	 */
	private Hashtable removedIndexes=new Hashtable();
	/**
	 * -1 means before the first row; next increments and then reads, so the first call returns row
	 * 0.
	 */
	private int cursor=-1;

	public MemoryData() {
		rows = new ArrayList();
	}

	public MemoryData(List rows) {
		// The given list itself is kept, so later changes to it show through until pack replaces
		// it.
		this.rows = rows;
	}

	public Iterator iterator() {
		return rows.iterator();
	}

	public void beforeFirst() {
		cursor = -1;
	}

	public boolean hasNext() {
		if ((cursor + 1) >= this.rows.size())
			return false;
		else
			return true;

	}

	public ArrayList next() {
		cursor++;
		return this.get(cursor);
	}

	public ArrayList get(int index) {
		if(!supportsPositioningReading()){
			throw new UnsupportedOperationException(unsupportedMessage);
		}
		// An index out of range returns null, so next past the end yields null instead of
		// throwing.
		if (index >= rows.size() || index < 0)
			return null;
		else
			return (ArrayList) rows.get(index);
	}


	public void add(ArrayList fieldValues) {
		rows.add(fieldValues);
	}

	public void set(int index,ArrayList fieldValues) {
		rows.set(index,fieldValues);
	}
	
	public void remove(int index) {
		// For five rows, remove(2) followed by pack leaves the old rows 0, 1, 3 and 4 at the new
		// indexes 0 to 3.
		removedIndexes.put(new Integer(index),"");
	}

	public void pack(){
		if(this.removedIndexes.size()==0){//没有删除的数据
			return;
		}
		ArrayList newRows=new ArrayList();
		for(int i=0;i<rows.size();i++){
			if(removedIndexes.containsKey(new Integer(i))){
				continue;
			}else{
				newRows.add(rows.get(i));
			}
		}
		removedIndexes.clear();
		rows=newRows;
	}
	
	public DataIF sort(Comparator comparator) throws Exception {
		// Sorts in place and returns this same object; the cursor is not reset.
		Collections.sort(rows, comparator);
		return this;
	}

	public int size() {
		return this.rows.size();
	}

	public DataIF cloneData() {
		MemoryData tab = new MemoryData();
		for (int i = 0; i < this.size(); i++) {
			// The clone gets a new list, but it holds the same row ArrayList objects.
			tab.add(get(i));
		}
		return tab;
	}

	public void flush() {
		return;
	}

	public void clear() {
		cursor = -1;
		rows.clear();
	}
	
	public boolean isMemoryOnly(){
		return true;
	}
	
	public boolean supportsUpdates(){
		return true;
	}
	public boolean supportsPositioningReading(){
		return true;
	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 61;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 87;
				break;
			case 3:
				key = 65;
				break;
			default:
				key = 51;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	private static String unsupportedMessage=decode("");
}
