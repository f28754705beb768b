/*
 * Pairs a name with an integer index.
 */
package com.syroZo;

class TypedName {
    String name = null;
    int index=0;
    
    TypedName(int index,String s){
        this.index=index;
        this.name=s;
    }
    
    String getName(){
        return this.name;
    }
    
    int getIndex(){
        return index;
    }
    
    public static void main(String args[]){
    }
}
