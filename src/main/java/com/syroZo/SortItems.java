/*
 * Keeps ORDER BY column references in order; isByPosition looks only at the first item and is
 * false when the list is empty.
 */
package com.syroZo;

import java.util.Vector;

/**
 * The ORDER BY list.
 */
class SortItems {
	private Vector items = new Vector();

	void add(ColumnRef item) {
		items.add(item);
	}
	int size() {
		return items.size();
	}
	ColumnRef get(int index) {
		return (ColumnRef) items.get(index);
	}
	boolean isByPosition() {
		return size() > 0 && get(0).byIndex;
	}
}
