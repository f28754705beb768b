/*
 * Describes one row change sent to table listeners; SQLTable fills oldRec with a copy for updates
 * and passes null for inserts and deletes.
 */
package com.syroZo;

/**
 * A change of one record of an SQLTable; an update carries the old record too.
 */
public class RecordEvent {
	static final int INSERTED = 0;
	static final int UPDATED = 1;
	static final int DELETED = 2;
	private int type;
	private Record rec;
	private Record oldRec;

	RecordEvent(int type, Record rec, Record oldRec) {
		this.type = type;
		this.rec = rec;
		this.oldRec = oldRec;
	}
	public boolean isInserted() {
		return type == INSERTED;
	}
	public boolean isUpdated() {
		return type == UPDATED;
	}
	public boolean isDeleted() {
		return type == DELETED;
	}
	public Record getRec() {
		return rec;
	}
	public Record getOldRec() {
		return oldRec;
	}
}
