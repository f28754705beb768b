/*
 * An exception thrown here leaves the SQLTable call after the row has already changed.
 */
package com.syroZo;

/**
 * Receives the inserted, updated and deleted records of an SQLTable.
 */
public interface SQLTableListener {
	public void recordChanged(RecordEvent event) throws Exception;
}
