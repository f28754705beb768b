/*
 * Combines one or two sub-conditions with AND or OR, using three-valued logic where null means
 * unknown. With no second condition, it passes through the first result.
 */
package com.syroZo;

import java.util.Vector;

class LogicalCondition extends Condition{
    Condition first;
    Condition second=null;
    int connector;
    
    LogicalCondition(Condition first){
        this.first=first;
    }

    /**
     * Until this is called, evaluate returns the first result unchanged.
     */
    void setSecond(Condition second,int connector){
        this.second=second; 
        this.connector=connector;
    }

    void reset(){
        first.reset();
        if(second!=null) second.reset();
    }
    
    Vector collectValues(int what) {
    	Vector result=first.collectValues(what);
    	
    	if(second!=null){
    		Vector result2=second.collectValues(what);
    		for(int i=0;i<result2.size();i++){
    			result.add(result2.get(i));
    		}
    	}
    	return result;	
    }

    Boolean evaluate(SQLTable table,Record record) throws Exception{
        Boolean v1,v2;
        v1=first.evaluate(table,record);
        
        if(second==null){
        	return v1;
        }else{
        	// Both sides are always evaluated; there is no short circuit.
        	v2=second.evaluate(table,record);

        	switch(connector){
        		case Condition.OP_AND:
        			// For AND the result switches to v2 only when v1 is TRUE and v2 is not TRUE,
        			// or v1 is null and v2 is FALSE. For example, TRUE with null gives null, and
        			// null with FALSE gives FALSE.
        			if(v1!=null && v1.booleanValue() && (v2==null || !v2.booleanValue()) ||
				        		v1==null && v2!=null && !v2.booleanValue() ){
        				v1=v2;
        			}
        			break;
        	
				case Condition.OP_OR:
					// For OR the result switches to v2 when v1 is FALSE and v2 is not FALSE, or v1
					// is null and v2 is TRUE. For example, null with FALSE stays null. Any other
					// connector value returns v1.
					if(v1!=null && !v1.booleanValue() && (v2==null || v2.booleanValue()) ||
							v1==null && v2!=null && v2.booleanValue() ){
						v1=v2;
					}
        	}
        	return v1;
        }
    }
}
