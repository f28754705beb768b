/*
 * Represents a BETWEEN test on one operand against a lower and an upper bound expression,
 * optionally negated. It plugs into the Condition hierarchy by overriding collectValues and
 * evaluate. evaluate returns a Boolean that may be null when any of the three values is null.
 */
package com.syroZo;

import java.util.Vector;

class BetweenCondition extends Condition {

	/**
	 * All three expressions are required to be non-null, because collectValues and evaluate call
	 * them without checks.
	 */
	Expression operand,lower,upper;
	boolean negated;

	BetweenCondition(Expression operand,Expression lower,Expression upper,boolean negated){
		this.operand=operand;
		this.lower=lower;
		this.upper=upper;
		this.negated=negated;
	}

	/**
	 * Does nothing, so the three expressions are not reset here, unlike the base Condition.reset,
	 * which resets both of its sides.
	 */
	void reset(){}
	
	/**
	 * Appends the lower bound's and then the upper bound's collected items onto the vector
	 * returned by the operand, so the order is operand, lower, upper.
	 */
	Vector collectValues(int what) {
		Vector result=operand.collectValues(what);
		Vector result2=lower.collectValues(what);
		Vector result3=upper.collectValues(what);
		for(int i=0;i<result2.size();i++){
			result.add(result2.get(i));
		}
		for(int i=0;i<result3.size();i++){
			result.add(result3.get(i));
		}
		return result;	
	}

	// return true/false/null 
	Boolean evaluate(SQLTable table,Record record)throws Exception{
		Boolean result=null;
		// All three expressions are executed for every record before any null test, so an
		// exception from any one of them ends evaluation.
		Value v1=operand.exec(table,record);
		Value v2=lower.exec(table,record);
		Value v3=upper.exec(table,record);
		if(v2.isNull()||v3.isNull()||v1.isNull()){
			if(!v1.isNull() &&
					(v2.isNull() && v1.compareTo(v3)>0 ||
							v3.isNull() && v1.compareTo(v2)<0 ) ){
				if(negated){
					result = Boolean.FALSE;
				}else{
					result = Boolean.TRUE;
				}
			}
		}else{
			if(negated && v1.compareTo(v2)>=0
					 && v1.compareTo(v3)<=0){
				result=Boolean.TRUE;
			}else if(!negated && (v1.compareTo(v2)<0
				 || v1.compareTo(v3)>0)){
				result=Boolean.TRUE;
			}else{
				result=Boolean.FALSE;
			}
		}
		return result;
	}
}
