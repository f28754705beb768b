package com.syroZo;

import java.util.Vector;

class LogicalCondition extends Condition{
    Condition left3;
    Condition right3=null;
    int operator2;
    
    LogicalCondition(Condition left3){
        this.left3=left3;
    }

    void setSecond(Condition right3,int operator){
        this.right3=right3; 
        this.operator2=operator;
    }

    void reset(){
        left3.reset();
        if(right3!=null) right3.reset();
    }
    
    Vector collectValues(int columnCount) {
    	Vector result=left3.collectValues(columnCount);
    	
    	if(right3!=null){
    		Vector result2=right3.collectValues(columnCount);
    		for(int i=0;i<result2.size();i++){
    			result.add(result2.get(i));
    		}
    	}
    	return result;	
    }

    Boolean evaluate(SQLTable table,Record record) throws Exception{
        Boolean v1,v2;
        v1=left3.evaluate(table,record);
        
        if(right3==null){
        	return v1;
        }else{
        	v2=right3.evaluate(table,record);

        	switch(operator2){
        		case Condition.OP_AND:
        			if(v1!=null && v1.booleanValue() && (v2==null || !v2.booleanValue()) ||
				        		v1==null && v2!=null && !v2.booleanValue() ){
        				v1=v2;
        			}
        			break;
        	
				case Condition.OP_OR:
					if(v1!=null && !v1.booleanValue() && (v2==null || v2.booleanValue()) ||
							v1==null && v2!=null && v2.booleanValue() ){
						v1=v2;
					}
        	}
        	return v1;
        }
    }
}
