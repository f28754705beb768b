/*
 * Keeps a hash index over one table: rows are grouped into small per-key SQLTables, each keyed by
 * a Vector of the indexed column values, so a lookup returns only the matching rows instead of
 * scanning every record. The constructor resolves the column positions, fills the map from the
 * whole table through rebuild, then registers itself as a listener. After that, inserts, deletes
 * and updates on the source table are mirrored through recordChanged. findTable is the read path,
 * and clear empties every bucket and detaches the index from the table.
 */
package com.syroZo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class HashIndex implements SQLTableListener {
/////成员变量
	private Hashtable htbKey2Table=new Hashtable();//建立hash索引的主要内容：每个条件的值相同的记录放在一起，组成一个表，查询时可以不扫描所有记录。
	private SQLTable table = null;
	private Columns idxColumns=null;
	/**
	 * Position of each indexed column within a source row, in index-column order; buildKey reads
	 * values in exactly this order.
	 */
	private int[] colPos=null;

	public HashIndex(SQLTable table, Columns columns)throws Exception {
		this.table = table;
		this.idxColumns = columns;
		this.colPos=new int[columns.size()];
		for(int i=0;i<columns.size();i++){
			Column col=columns.get(i);
			int pos=table.getColumns().getColumnPos(col);
			// Any indexed column that the table lacks makes construction fail before anything is
			// indexed.
			if(pos==-1) throw new SQLEngineException(msg[2] + col.getFullName() + msg[1]);
			colPos[i]=pos;
		}
		// The buckets are filled before the listener is registered, so changes made after this
		// point reach the index only as events.
		this.rebuild();
		this.table.addSQLTableListener(this);
	}

	Columns getColumns() {
		return idxColumns;
	}

	String getTableName() {
		return table.getTableName();
	}

	void rebuild() throws Exception {
		// Clearing first lets rebuild be called again without the same records ending up twice in
		// their buckets.
		htbKey2Table.clear();
		table.beforeFirst();
		while (table.hasNext()) {
			this.addRecord(table.next());
		}
	}
	
	/**
	 * Vector equality and hashing work element by element, so rows with equal values in the same
	 * order share a bucket; an index on (a,b) turns a row with a=1, b=2 into the key [1,2].
	 */
	private Vector buildKey(Record rec) throws Exception{
		Vector key=new Vector();
		for(int i=0;i<colPos.length;i++){
			key.add(rec.getObject(colPos[i]));
		}
		return key;
	}

	private void addRecord(Record rec) throws Exception {
		Vector key=buildKey(rec);
		SQLTable subTable=null;
		if (!htbKey2Table.containsKey(key)) {
			subTable = new SQLTable(this.table.getColumns(),0);
			// In memory mode the bucket holds the same Record object as the table; otherwise it
			// stores a copy made by values.
			if(Catalog.isMemoryMode()){
				subTable.addRecord(rec);
			}else{
				subTable.addRecord(rec.cloneByValues());
			}
			htbKey2Table.put(key, subTable);
		} else {
			subTable=(SQLTable)htbKey2Table.get(key);
			if(Catalog.isMemoryMode()){
				subTable.addRecord(rec);
			}else{
				subTable.addRecord(rec.cloneByValues());
			}
		}
		subTable.getData().flush();
	}

	SQLTable findTable(List keyValues) throws Exception {
		// Exactly one value per indexed column is required, given in index-column order.
		if (keyValues.size() != this.idxColumns.size()){
			throw new SQLEngineException(msg[4]);
		}
		SQLTable subTable=(SQLTable)htbKey2Table.get(keyValues);
		if(subTable==null){
			// An unknown key yields a fresh empty table, which is not stored in the map, so
			// callers can iterate the result without a null check.
			subTable= new SQLTable(this.table.getColumns(),0);
		}
		return subTable;
	}

	public void recordChanged(RecordEvent rec) throws Exception {
		if (rec.isInserted()) {
			this.addRecord(rec.getRec());
		} else if (rec.isDeleted()) {
			this.removeRecord(rec.getRec());
		} else if (rec.isUpdated()) {
			Record newRec = rec.getRec();
			Record oldRec = rec.getOldRec();
			this.updateRecord(oldRec, newRec);
		}
	}
	
	private void updateRecord(Record oldRec,Record newRec) throws Exception{
		Vector oldKey=buildKey(oldRec);
		Vector newKey=buildKey(newRec);
		// In memory mode an update that keeps the key unchanged needs no index work.
		if(Catalog.isMemoryMode()  && newKey.equals(oldKey)){
			return;
		}
		SQLTable subTable = findTable(oldKey);
		subTable.beforeFirst();
		int recCount = 0;
		if(!newKey.equals(oldKey)){
			while (subTable.hasNext()) {
				Record rec = subTable.next();
				boolean isMatch=false;
				// Memory mode compares bucket rows against the new values; the other modes compare
				// them against the old ones.
				if(Catalog.isMemoryMode() ){
					isMatch=rec.matches(newRec);
				}else{
					isMatch=rec.matches(oldRec);
				}
				if (isMatch) {
					// A changed key moves the row: it is taken from the old bucket, that bucket is
					// dropped once empty, and the row is re-added under the new key.
					subTable.removeRow(recCount);
					if(subTable.getRowCount()==0){
						this.htbKey2Table.remove(oldKey);
					}
					this.addRecord(newRec);
					return;
				}
				recCount++;
			}
		}else{
			while (subTable.hasNext()) {
				Record rec = subTable.next();
				if (rec.matches(oldRec)) {
					// With the same key, the row is replaced at the position where it was found.
					subTable.setRecord(recCount, newRec);
					return;
				}
				recCount++;
			}
		}
		
		// Reaching this point means no row in the old bucket matched.
		throw new SQLEngineException(msg[3]);
	}
	
	private void removeRecord(Record rec) throws Exception {
		Vector key=buildKey(rec);
		SQLTable subTable = findTable(key);
		subTable.beforeFirst();
		// recCount follows the iteration so that removeRow gets the position of the first matching
		// row; only that one row is removed.
		int recCount = 0;
		while (subTable.hasNext()) {
			Record tabRec = subTable.next();
			if (tabRec.matches(rec)) {
				subTable.removeRow(recCount);
				if(subTable.getRowCount()==0){
					// Empty buckets are dropped so the map never keeps keys that have no rows.
					this.htbKey2Table.remove(key);
				}
				return;
			}
			recCount++;
		}
		throw new SQLEngineException(msg[0]);
	}
	
	public void clear() {
		Enumeration en=htbKey2Table.elements();
		while(en.hasMoreElements()){
			SQLTable subTable=(SQLTable)en.nextElement();
			subTable.clear();
		}
		htbKey2Table.clear();
		// Once detached, the index receives no further change events.
		this.table.removeSQLTableListener(this);
	}
	
	public String toString(){
		return "";
	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 117;
				break;
			case 1:
				key = 24;
				break;
			case 2:
				key = 43;
				break;
			case 3:
				key = 71;
				break;
			default:
				key = 99;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	private static String[] msg = { decode(""), decode(""), decode(""), decode(""), decode("") };
}
