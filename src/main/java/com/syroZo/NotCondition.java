/*
 * Negates an inner condition while keeping null as null.
 */
package com.syroZo;

import java.util.Vector;

class NotCondition extends Condition{
    Condition inner;
    
    NotCondition(Condition inner){
        this.inner=inner;
    }

    void reset(){
    	inner.reset();
    }
    
    Vector collectValues(int what) {
        return inner.collectValues(what);
    }
    
    // return true/false/null 
    Boolean evaluate(SQLTable table,Record record) throws Exception{
    	Boolean result=inner.evaluate(table,record);
    	// An unknown inner result stays unknown, so NOT null is null rather than TRUE.
    	if(result==null) return null;
    	return Boolean.valueOf(!result.booleanValue());
    }
}
