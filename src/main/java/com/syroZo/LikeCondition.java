/*
 * Matches a string-valued operand against a LIKE pattern, with a negation flag. Both the pattern
 * and the value are upper-cased before matching, so matching ignores case. Null operands give
 * null, and non-string operands throw.
 */
package com.syroZo;

import java.util.Vector;

import velvinex.utils.StringUtils;

class LikeCondition extends Condition{
    private Expression operand=null;
	private String pattern=null;
    private boolean negated=false;

    LikeCondition(Expression operand,String pattern,boolean negated){
    	this.operand=operand;
    	// Upper-cased once at construction; a null pattern throws here.
    	this.pattern=pattern.toUpperCase();
    	this.negated=negated;
    }

    //return null/true/false
    Boolean evaluate(SQLTable table,Record record) throws Exception{
        Value v=operand.exec(table,record);
        // A null value gives null whatever the negation flag, so NOT LIKE on null is also null.
        if(v.isNull()){
            return null;
        }else if(! (v.getType()==Value.STRING)){  // only string values can be matched
            throw new SQLEngineException(typeError);
        }
        
        // StringUtils.isLike receives '%' and '_' as its two wildcard characters.
        boolean b=StringUtils.isLike(v.getString().toUpperCase(),pattern,'%','_');
        
        if(negated){
            return Boolean.valueOf(b);
        }else{
            return Boolean.valueOf(!b);
        }
    }

    // reset all cache
    void reset(){}
    
    Vector collectValues(int what) {
        return operand.collectValues(what);
    }
    
    /**
     * Built once when the class loads, through decode, and used as the message when the operand is
     * not a string.
     */
    private static String typeError = decode("");

    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 16;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
