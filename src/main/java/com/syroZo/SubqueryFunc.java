/*
 * Wraps a parsed sub-query; collectValues returns a new empty Vector whatever code is asked for.
 */
package com.syroZo;

import java.util.Vector;

/**
 * Holds a sub-query of an IN condition or a FROM item.
 */
class SubqueryFunc {
	private SQL subquery;

	SubqueryFunc(SQL subquery) {
		this.subquery = subquery;
	}
	SQL getSubquerySQL() {
		return subquery;
	}
	// the sub-query's expressions belong to its own scope
	Vector collectValues(int what) {
		return new Vector();
	}
}
