/*
 * Tests whether an operand's value is null, with a negation flag. It never returns null.
 */
package com.syroZo;

import java.util.Vector;

class IsNullCondition extends Condition{
	Expression operand;
	boolean negated;
    
	IsNullCondition(Expression operand,boolean negated){
		this.operand=operand;
		this.negated=negated;
	}
	
    void reset(){}

    Vector collectValues(int what) {
        return operand.collectValues(what);
    }
	
	Boolean evaluate(SQLTable table,Record record)throws Exception{
		// The operand is executed once per record, and only its null status is used.
		boolean isNull=operand.exec(table,record).isNull();
		
		boolean result=false;
		if(negated && isNull || !negated && !isNull){
			result=true;
		}
		return Boolean.valueOf(result);
	}
}
