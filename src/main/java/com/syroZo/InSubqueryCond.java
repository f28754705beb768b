/*
 * Evaluates "operand IN (subquery)" for each record. The first call to evaluate runs the subquery
 * once and caches its first column's values in a Hashtable used as a set, so every later call is a
 * hash lookup. reset drops the cache, and the next evaluate runs the subquery again.
 */
package com.syroZo;

import java.util.Hashtable;
import java.util.Vector;

import velvinex.utils.OtherUtils;

public class InSubqueryCond extends Condition {
	private Expression operand = null;
	private SubqueryFunc subquery = null;
	private Hashtable subquerySet = null;
	/**
	 * Kind of the subquery's first column; an operand value of any other type raises an exception.
	 */
	private int subqueryValueType = 0;
	public InSubqueryCond(Expression left, SubqueryFunc subQuery) {
		this.operand = left;
		this.subquery = subQuery;
	}

	Boolean evaluate(SQLTable table, Record rec) throws Exception {
		if (this.subquerySet == null) {
			SQLTable subTable = subquery.getSubquerySQL().execute(
					table.getTableSpace());
			this.subqueryValueType = subTable.getColumns().get(0)
					.getKind();
			subquerySet = new Hashtable();
			subTable.beforeFirst();
			while (subTable.hasNext()) {
				Value val = subTable.next().getValue(0);
				// Only the keys matter, so duplicates in the subquery result collapse into a
				// single entry.
				subquerySet.put(val, "");
			}
		}
		Value v = operand.exec(table, rec);
		if (v.getType() != this.subqueryValueType) {
			throw new Exception(typeMismatchMessage);
		}
		if (v.isNull()) {
			// A null operand gives null, meaning unknown, rather than false.
			return null;
		}
		if (subquerySet.containsKey(v)) {
			return true;
		} else {
			return false;
		}
	}

	Vector collectValues(int what) {
		Vector values = this.operand.collectValues(what);
		// The operand's values come first and the subquery's values are appended after them.
		OtherUtils.copyList(values, subquery.collectValues(what));
		return values;
	}

	void reset() {
		this.subquerySet = null;
		this.subqueryValueType = 0;
	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 114;
				break;
			case 1:
				key = 39;
				break;
			case 2:
				key = 22;
				break;
			case 3:
				key = 12;
				break;
			default:
				key = 48;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	private static String typeMismatchMessage=decode("");
}
