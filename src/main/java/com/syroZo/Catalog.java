package com.syroZo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A Catalog holds table and hash index definitions. Every SQLTable must be registered
 * by a catalog instance. This catalog stores all table definitions under the same catalog. 
 * You may have multiple Catalog instances in one application.
 * <pre>
 * Catalog sharedCatalog=new Catalog();
 * //table keys are unique String that represents the table name.
 * sharedCatalog.registerTable(table,"table_name");
 * </pre>
 * SQL functions are global: once a function is registered, it is enabled in all catalogs.
 */
public class Catalog {
	private Hashtable tables = new Hashtable();
	private Hashtable hashIndexes = new Hashtable();
	private Hashtable properties = new Hashtable();
	private QueryPlan queryPlan=null; 
	private CountExpr countExpr=null; 
	private MaxExpr maxExpr=null; 
	private ExprFlag exprFlag=null; 
	private AggregateFunction aggregate=null; 
	
	void putState(String key, Object value){
		properties.put(key,value);
	}
	Object getStateValue(String key){
		return properties.get(key);	 
	}
	public Record getState()throws Exception{
	    return  instance.getTable(messages[5]).getRecord(0);
	}
	public void clear(){
		 Enumeration tblEnu=tables.elements();
		 Enumeration ixEnu=hashIndexes.elements();
		 SQLTable sqlTable=null;
		 HashIndex sqlIndex=null;
		while(tblEnu.hasMoreElements()){
			sqlTable=(SQLTable)tblEnu.nextElement();
			sqlTable.clear();
		}
		tables.clear();
		while(ixEnu.hasMoreElements()){
			sqlIndex=(HashIndex)ixEnu.nextElement();
			sqlIndex.clear();
		}
		hashIndexes.clear();
		properties.clear();
	}
	public void setRowProcessedCount(int count){
		 putState(messages[9],new Integer(count));   
	}
	public int getRowProcessedCount(){
		Object rc =getStateValue(messages[9]);
		if(rc==null){
			return -1;
		}
		return ((Integer)rc).intValue();
	}
	/**
	 * Returns SQLTable instance for requested table name :
	 * null return value means table not found.
	 *
	 */ 
	public SQLTable getTable(String name){
		Object table=tables.get(name.toUpperCase());
		if(table!=null){
			return (SQLTable)table;
		}
		return null;
	}
	/**
	 * Returns a vector of the names of the tables registered in the catalog.
	 */  
	public Vector getTables(){
		Vector tableNames=new Vector();
		Enumeration enu=tables.keys();
		while(enu.hasMoreElements()){
			tableNames.add(enu.nextElement());
		}
		return tableNames;
		 
	}
	/**
	 * Registers a table instance under a unique name and binds the table to this catalog.
	 */ 
	public void registerTable(SQLTable table,String name){
		tables.put(name.toUpperCase(),table);
		table.setTableName(name);
		table.setTableSpace(this);
	}
	/**
	 * Registers a hash index under a unique name.
	 * @throws Exception if a hash index with the same name is already registered
	 */  
	public void registerHashIndex(HashIndex hash,String name)throws Exception{
		if(getHashIndex(name)!=null){
			StringBuffer message=new StringBuffer();
			message.append(messages[21]);
			message.append(name);
			message.append(messages[22]);
			throw new Exception( message.toString());
		}
		hashIndexes.put(name.toUpperCase(),hash);
	}
	Enumeration getHashIndexes(){
		return hashIndexes.elements();
	}
	public HashIndex getHashIndex(String name){
		Object registeredHash=hashIndexes.get(name.toUpperCase());
		if(registeredHash!=null){
			return (HashIndex)registeredHash;
		}
		return null;
	}
	private static Hashtable functions= new Hashtable();
	/**
	 * Registers a sql function name globally, mapped to a method reference whose
	 * declaring class must be loadable.
	 * In case of a failure, i.e function duplication or a malformed method reference
	 * or a class that cannot be found, it will throw an exception.
	 */ 
	public static   void registerFunction(String funcName, String paramID)throws Exception{
		if(functions.containsKey(funcName.toUpperCase())){
			StringBuffer message=new StringBuffer();
			message.append(messages[14]);
			message.append(funcName);
			message.append(messages[11]);
			throw new Exception(message.toString());
		}
		String className=null;
		 int methodIndex=paramID.lastIndexOf(".");
		if(methodIndex <0){
			StringBuffer message=new StringBuffer();
			message.append(messages[12]);
			message.append(paramID);
			message.append("");
			throw new Exception( message.toString());
		}
		className=paramID.substring(0,methodIndex);
		try{
			Class.forName(className);
		}catch(ClassNotFoundException e){
			 StringBuffer message=new StringBuffer();
			 message.append(messages[13]);
			 message.append(paramID);
			 message.append(messages[10]);
			 message.append(className);
			 message.append(messages[15]);
			 throw new Exception(message.toString());
		}
		functions.put(funcName.toUpperCase(),paramID);
	} 

	/**
	 * It is possible to get an SQLTableListener instance and register to listen
	 * SQLTableEvents on your own. This method gives access to SQLTable 
	 * instance to register custom SQLTableListener.
	 * @throws Exception if the table is not registered
	 */ 
	public void addSQLTableListener(String tableName, SQLTableListener listener)throws Exception {
		SQLTable trgTable=getTable(tableName);
		if(trgTable==null){
			throw new Exception(messages[1]+ tableName+messages[0]);
		}
		trgTable.addSQLTableListener(listener);
	}
	/**
	 *  This method is called with the same parameters passed to addSQLTableListener.
	 * @throws Exception if the table is not registered
	 */ 
	public void removeSQLTableListener(String tableName, SQLTableListener listener)throws Exception {
		SQLTable trgTable=getTable(tableName);
		if(trgTable==null){
			throw new Exception(messages[1]+ tableName+messages[0]);
		}
		trgTable.removeSQLTableListener(listener);
	}
	/**
	 *  Clears the indicated table and removes it from the catalog.
	 */  
	public void dropTable(String dropName)throws Exception{
		try {
			SQLTable table=(SQLTable)tables.get(dropName.toUpperCase());
			if(table !=null){
			    table.clear();
			}
			tables.remove(dropName.toUpperCase());
		} catch (Exception e) {
			StringBuffer message=new StringBuffer();
			message.append(messages[7]);
			message.append(dropName);
			message.append("");
			throw new SQLEngineException(message.toString());
		}
	}
	/**
	 * Removes the indicated hash index from the catalog.
	 */ 
	public void dropHashIndex(String dropName)throws Exception{
		try {
			hashIndexes.remove(dropName.toUpperCase());
		} catch (Exception e) {
			StringBuffer message=new StringBuffer();
			message.append(messages[20]);
			message.append(dropName);
			message.append("");
			throw new SQLEngineException(message.toString());
		}
	}
	public void dropHashIndexesByTableName(String tableName)throws Exception{
		try {
			Vector removeList=new Vector();
			Enumeration indice=hashIndexes.keys();
			String anIndex=null;
			while(indice.hasMoreElements()){
				anIndex=(String)indice.nextElement();
				if(((HashIndex)hashIndexes.get(anIndex)).getTableName().equalsIgnoreCase(tableName)){
					removeList.add(anIndex);
				}
			}
			for(int k=0;k< removeList.size();k++){
				hashIndexes.remove(removeList.get(k));
			}
		} catch (Exception e) {
			StringBuffer message=new StringBuffer();
			message.append(messages[4]);
			message.append(tableName);
			message.append("");
			throw new SQLEngineException(message.toString());
		} 
	}
	public SQLTable executeQuery(SQL query) throws Exception {
		return query.execute(this);
	}
	public SQLTable executeQuery(String sql) throws Exception {
		return executeQuery(sql,null);
	}
	
	public SQLTable executeQuery(String sql, Hashtable session)
			throws Exception {
		return prepareQuery(sql,session).execute(this);
	}

	public int executeUpdate(DML query) throws Exception {

		query.execute(this);
		return getRowProcessedCount();
	}

	public int executeUpdate(String sql) throws Exception {
		return executeUpdate(sql,null);
	}
	public int executeUpdate(String sql,Hashtable session) throws Exception {
		prepareUpdate(sql,session).execute(this);
		return getRowProcessedCount();
	}

	public SQLTable execute(String sql) throws Exception {
		SQLTable result=null;
		int statementType=0;
		DMLParser dmlParser=null;
		DML update=null; 
		StringTokenizer sqlTokens=new StringTokenizer(sql,";");
		if(sqlTokens.countTokens()==0){
			throw new SQLEngineException(messages[18]);
		}
		while(sqlTokens.hasMoreTokens()){
			sql=sqlTokens.nextToken().replaceAll("(?m)^\\s*--.*$","");
			if(sql.trim().length()==0){
				continue;
			}
			if(sql.trim().startsWith("--")){
				continue;
			}
			dmlParser=new DMLParser(sql);
			dmlParser.parse();
			statementType=dmlParser.getStatementType();
			if(statementType==0){
				result=executeQuery(dmlParser.getQuery());
			}else if(statementType==1){
				update=dmlParser.getUpdate();
				executeUpdate(update);
			}else{
				throw new SQLEngineException(messages[16]);
			}
		}
		return result;
	
	}
	public static SQL prepareQuery(String query) throws Exception {
		return prepareQuery(query,null);
	}
	public static SQL prepareQuery(String query, Hashtable session)
			throws Exception {
		DMLParser dmlParser=new DMLParser(query,session);
		dmlParser.parse();
		if(dmlParser.getStatementType() !=0){
			throw new SQLEngineException(messages[6]);
		}
		return dmlParser.getQuery();
	}

	public static DML prepareUpdate(String query) throws Exception {
		return prepareUpdate(query,null);
	}

	public static DML prepareUpdate(String query, Hashtable session) throws Exception {
		DMLParser dmlParser=new DMLParser(query,session);
		dmlParser.parse();
		if(dmlParser.getStatementType() !=1){
			throw new SQLEngineException(messages[8]);
		}
		return dmlParser.getUpdate();
	}

static Class getFunctionClass(String name) throws Exception {
		Object registeredFunction=functions.get(name.toUpperCase());
		if(registeredFunction==null){
			throw new Exception(messages[2]+name+
							    messages[3]);
		}
		return Class.forName((String)registeredFunction);
	}
	static Object getFunctionTarget(String name) throws Exception {
		Object registeredFunction=functions.get(name.toUpperCase());
		if(registeredFunction==null){
			throw new Exception(messages[2]+name+messages[19]);
		}
		Object target=null;
		try{
			target=Class.forName((String)registeredFunction);
		}catch(Exception ex){
			target=registeredFunction;
		}
		return target;
	}
	static String[]  getFunctionNames(){
		String[] funcNames=new String[functions.size()];
		Enumeration enu=functions.keys();
		int counter=0;
		while(enu.hasMoreElements()){
		  funcNames[counter++]=(String)enu.nextElement();
		}
		return funcNames;
	}
	static Catalog  instance=new Catalog();
	private static int mode=0;
	private final static int MODE_MEMORY = 0;
	private final static int MODE_SWAP = 1;
	
	/**
	 * Returns whether the storage mode is memory, meaning tables are stored in memory.
	 */ 
	public static boolean isMemoryMode(){
		return (mode==MODE_MEMORY);
	}
	/**
	 * Returns whether the storage mode is swap.
	 */ 
	public static boolean isSwapMode(){
		return (mode==MODE_SWAP);
	}
	/**
	 * Sets the storage mode to memory.
	 */ 
	public static void setMemoryMode(){
		mode=MODE_MEMORY;
	}
	/**
	 * Sets the storage mode to swap.
	 */ 
	public static void setSwapMode(){
		mode=MODE_SWAP;
	}
	static boolean initialized=false; 
	
	// single-character input gets its first char pre-xored with 'd'
	private static char[] toXorChars(String data){
	   char[] xChars=data.toCharArray();
	   if(xChars.length ==1){
		   xChars[0]=((char)(xChars[0]^'d'));
	   }
	   return xChars;
	}
	
	// xors every char with a repeating five-char key
	private static String decryptString(char[] xChars){
	 for(int i=0,xLength=xChars.length;i<xLength;i++){
		xChars[i]= ((char)(xChars[i] ^ decodeChar(i)));
	 }
	return new String(xChars).intern();	
	}
	private static  int decodeChar(int index){
		switch(index%5){
	    case 0:
	    	return (int)'*';
	    case 1:
	    	return (int)'r';
	    case 2:
	    	return (int)'Q';
	    case 3:
	    	return (int)'/';
	    default:
	    	return (int)'d';
		}
	}
	private static String messages[]={
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars(""))
	};
	// registers the built-in functions and creates the system state table
	static {
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		functions.put(decryptString(toXorChars("")), decryptString(toXorChars("")));
		try {
			String createSetting =decryptString(toXorChars(""));
			  instance=new Catalog();
			  instance.executeUpdate(createSetting);
			  SQLTable settingTable=instance.getTable(messages[5]);
			  Columns columns=new Columns();
			  columns.add(new Column(messages[23]));
			  columns.add(new Column(messages[25]));
			  columns.add(new Column(messages[24]));
			  settingTable.insert(columns, new Object[]{
					  "",
					  decryptString(toXorChars("")),
					  decryptString(toXorChars(""))
			  });
		} catch (Exception e) {
		}
	}
}
