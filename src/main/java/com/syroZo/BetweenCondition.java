package com.syroZo;

import java.util.Vector;

class BetweenCondition extends Condition {

	Expression left2,middle,right2;
	boolean negated;

	BetweenCondition(Expression left2,Expression middle,Expression right2,boolean negated){
		this.left2=left2;
		this.middle=middle;
		this.right2=right2;
		this.negated=negated;
	}

	void reset(){}
	
	Vector collectValues(int columnCount) {
		Vector result=left2.collectValues(columnCount);
		Vector result2=middle.collectValues(columnCount);
		Vector result3=right2.collectValues(columnCount);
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
		Value v1=left2.exec(table,record);
		Value v2=middle.exec(table,record);
		Value v3=right2.exec(table,record);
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
