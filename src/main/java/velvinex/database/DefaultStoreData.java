package velvinex.database;

import com.syroZo.DataIF;

import java.util.ArrayList;
import java.util.Comparator;

import velvinex.utils.sorting.BalancedMergeSort;
import velvinex.utils.swap.SwapManager;

/**
 * 	DefaultStoreData
 * Facade class, connecting the Store framework to any consumer of DataIF.
 */
public class DefaultStoreData implements DataIF {
    private static final String[] messages = {
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),           
            "".intern(),
            "".intern()
    };
       
	protected StoreTableIF 			table = null;
	protected StoreTableReaderIF 	reader = null;
    private StoreRecordIF           currentRecord = null;
    private StoreFieldIF[]          fields = null;

	
	/**
	 * Constructs DefaultStoreData with a StoreTableIF, to act as a facade over and
	 * delegate to.
	 *
	 * @param table StoreTableIF
	 */
	public DefaultStoreData(StoreTableIF table) {
		this.table = table;
	}

	public void beforeFirst() {
		try {
			if(reader != null)
				reader.close();
				
			reader = table.getReader();
            if(fields == null)
                fields = reader.getFields();
		}
		catch (StoreException ex) {
			// this is a good place to trap any errors when
			// reading or opening an underlying Store object.
			throw new UnknownError(messages[2] + ex.getMessage());
		} 

	}

	/**
	 * Returns an ArrayList containing the values of the current store row
	 * in the current result set.
	 *
	 * @return ArrayList
	 */
	public ArrayList next() {
		try {

           return DefaultSQLTableAdapter.getSQLTableRecord(this.currentRecord).getArrayListRow();
        }
		catch (Exception ex) {
                	throw new UnknownError(messages[4] + ex.getMessage());
		}
	}

	/**
	 * Returns true if there are more rows following the current row, false otherwise.
	 * This method also puts the next row into memory, so a subsequent call to
	 * <code>next()</code> returns it.
	 *
	 * @return boolean
	 *
	 */
	public boolean hasNext() {
        try {
		if(reader == null)
			return false;
        currentRecord = reader.nextRecord();

		if(currentRecord != null)
			return true;

			reader.close();
			reader = null;

		 return false;
		}
		catch (StoreException ex) {
                		throw new UnknownError(messages[7] + ex.getMessage());
		}

		
	}

	public ArrayList get(int index) {
		throw new java.lang.UnsupportedOperationException(messages[6]);
	}


        public void add(ArrayList row) {}

	public void set(int index, ArrayList row) {
		throw new java.lang.UnsupportedOperationException(messages[1]);
	}

	public void remove(int index) {
		throw new java.lang.UnsupportedOperationException(messages[0]);
	}
	
	public void pack(){
		throw new java.lang.UnsupportedOperationException(messages[3]);
	}

     protected StoreFieldIF[]         loadFields() throws StoreException{
        if(fields != null)
            return fields;
        if(reader == null)
            beforeFirst(); //will load the fields
        return fields;
    }

	public DataIF sort(Comparator comparator) throws Exception{
        return BalancedMergeSort.execute(this, loadFields(), SwapManager.sortRecordsBuffer, SwapManager.sortNumberOfFiles, comparator);
         }

	public int size(){
		int count = 0;
		beforeFirst();
		while(hasNext()){
			next();
			count++;
		}
		return count;
	};

    public DataIF      cloneData(){
        throw new java.lang.UnsupportedOperationException(messages[5]);
    };

    public void flush(){}

      protected void finalize() throws Throwable
      {
        try{
          if(reader != null)
            reader.close();
        } finally{
          super.finalize();
        }
      }

  public boolean isMemoryOnly() {
    return false;
  }

  public void clear() {

  }


	public boolean supportsUpdates(){
            return false;
        }
	public boolean supportsPositioningReading(){
            return false;
        }

}
