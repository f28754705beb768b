/*
 * Store data for a DBF table, built on DefaultStoreData from the given table, that reports updates
 * as supported and positioned reading as not supported.
 */
package velvinex.jdbc.dbf.store;

import java.util.ArrayList;

import velvinex.database.DefaultStoreData;
import velvinex.database.StoreTableIF;

public class DBFStoreData extends DefaultStoreData{
  
  public DBFStoreData (StoreTableIF table)  throws Exception{
    super(table);
  }
  
  public void add(ArrayList row) {
  }

  public void set(int row, ArrayList values) {
  }

  public void remove(int row) {
  }

  public void pack() {    
  }
  
  public boolean supportsUpdates() {
    return true;
  }

  public boolean supportsPositioningReading() {
    return false; 
  }
  
}
