/*
 * Holds the parsed form of a function call: a name with an optional alias, and either an argument
 * vector or a subquery, chosen by which constructor is used. Callers query hasArgs, hasSubquery
 * and isPlain to tell these forms apart.
 */
package com.syroZo;

import java.util.Vector;

class FunctionCall {
	String name = null;
    String alias = null;
    /**
     * Set after construction through setParent; every constructor leaves it null.
     */
    JoinClause parent = null;
    
    String label=null;
    
    private SubqueryFunc subquery=null;
    private Vector args=null;
    
    FunctionCall(String name,String alias){
        this.name=name;
        this.alias=alias;
    }
    
    FunctionCall(String name){
        this.name=name;
    }
     
    FunctionCall(String name,Vector args){
        this.name=name;
        this.args=args;
    }
    
    FunctionCall(String name,Vector args,String alias){
        this.name=name;
        this.alias=alias;
        this.args=args;
    }
    
    /**
     * The subquery constructors leave name and args null, so hasSubquery is the way to tell this
     * form apart.
     */
    FunctionCall(SubqueryFunc sub,String alias){
        this.subquery=sub;
        this.alias=alias;
    }
    
    FunctionCall(SubqueryFunc sub){
        this.subquery=sub;
    }
    
    void setParent(JoinClause jc){
        parent=jc;
    }
    
    
    SubqueryFunc getSubquery(){
    	return subquery;
    }
    
    Vector getArgs(){
        return args;
    }
    
    String getLabel(){
        return label;
    }
    
    void setLabel(String label){
        this.label=label;
    }
    
    boolean hasSubquery(){
        return subquery!=null;
    }
    
    boolean hasArgs(){
        return args!=null;
    }
    
    // neither a subquery nor arguments
    boolean isPlain(){
        return !hasSubquery()&&!hasArgs();
    }

}
