/*
 * check accepts every value without throwing.
 */
package com.syroZo;

class ValueChecker{

	public ValueChecker(){}

	public void check(Value v) throws Exception{}
    
}
