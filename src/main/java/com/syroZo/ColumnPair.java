/*
 * Holds the two columns named on either side of a join equality and checks them against the joined
 * left and right tables. checkExists rejects a pair where a column is found in neither table.
 * checkNotAmbiguous rejects a column found in both tables, or both columns found in the same
 * table. resolve then picks whichever of the two columns a given table contains, so the checks are
 * expected to run first.
 */
package com.syroZo;

class ColumnPair {
    Column left=null;
    Column right=null;
    
    ColumnPair(Column left,Column right){
        this.left=left;
        this.right=right;
    }

    public String toString() {
        return left.getFullName()+""+right.getFullName();
    }
    
    /**
     * Throws when either column is found in neither table; messages[3] is the prefix and the
     * pair's text is appended after messages[2].
     */
    void checkExists(SQLTable lt,SQLTable rt) throws Exception{
        Columns cnames1=lt.getColumns();
        Columns cnames2=rt.getColumns();
        if(cnames1.get(left)==null && cnames2.get(left)==null){
            throw new SQLEngineException(messages[3]+left.getFullName()+messages[2]+this.toString());
        }
        if(cnames1.get(right)==null && cnames2.get(right)==null){
            throw new SQLEngineException(messages[3]+right.getFullName()+messages[2]+this.toString());
        }
    }

    /**
     * Requires each column to belong to exactly one table and the two columns to sit in different
     * tables; otherwise a self-comparison such as a column equal to another of the same table is
     * rejected with messages[1].
     */
    void checkNotAmbiguous(SQLTable lt,SQLTable rt) throws Exception{
        Columns cnames1=lt.getColumns();
        Columns cnames2=rt.getColumns();
        if(cnames1.get(left)!=null && cnames2.get(left)!=null){
            throw new SQLEngineException(messages[0]+left.getFullName()+messages[2]+this.toString());
        }
        if(cnames1.get(right)!=null && cnames2.get(right)!=null){
            throw new SQLEngineException(messages[0]+right.getFullName()+messages[2]+this.toString());
        }
        if(cnames1.get(left)!=null && cnames1.get(right)!=null){
        	throw new SQLEngineException(messages[1]+this.toString());
        }
        if(cnames2.get(left)!=null && cnames2.get(right)!=null){
        	throw new SQLEngineException(messages[1]+this.toString());
        }
    }

    /**
     * Prefers the left column; if the table holds neither column, the result is null.
     */
    Column resolve(SQLTable table) throws Exception{
        Columns cnames=table.getColumns();
        Column a1=cnames.get(left);
        Column a2=cnames.get(right);

        if(a1!=null){
            return a1;
        }else{
            return a2;
        }
    }
    
    /**
     * Built once when the class loads, by passing each entry through decode; the checks index into
     * this array.
     */
    private static String[] messages = new String[]{decode(""), decode(""), decode(""), decode("")};

    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 15;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
