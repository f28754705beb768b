/*
 * Carries a single value of one of several primitive, String or Object types, depending on the
 * constructor used. The remaining fields keep their defaults.
 */
package com.syroZo;

class ValueHolder{
	boolean consumed = false;
    int intValue;
    boolean boolValue;
    float floatValue;
    long longValue;
    double doubleValue;
    String stringValue;
    Object objectValue;
    
    ValueHolder(){}
    ValueHolder(int i){
        this.intValue=i;
    }
    ValueHolder(boolean b){
        this.boolValue=b;
    }
    ValueHolder(float f){
        this.floatValue=f;
    }
    ValueHolder(long l){
        this.longValue=l;
    }
    ValueHolder(double d){
        this.doubleValue=d;
    }
    ValueHolder(String s){
        this.stringValue=s;
    }
    ValueHolder(Object obj){
        this.objectValue=obj;
    }

    /**
     * Hands out objectValue once; the consumed flag makes every later call return null, even if
     * objectValue was set.
     */
    Object takeObject(){
        if(!consumed){
        	consumed = true;
        	return objectValue;
        }
        return null;
    }
    
    public String toString(){
        // Picks the first of a non-null string, then non-zero int, float, double and long,
        // otherwise "0". For example, a holder built from 5L gives "5", while a boolean or Object
        // holder gives "0".
        String result="0";
        if(stringValue!=null) result=stringValue;
        else if(intValue!=0) result=String.valueOf(intValue);
        else if(floatValue!=0) result=String.valueOf(floatValue);
        else if(doubleValue!=0) result=String.valueOf(doubleValue);
        else if(longValue!=0) result=String.valueOf(longValue);
        return result;
    }
}
