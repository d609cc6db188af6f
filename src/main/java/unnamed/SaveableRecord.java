/*
 * Serialises subclass state through writeState into memory and stores it as the single record of
 * the record store "b", replacing what was there. readRecordStore fetches record 1 of a named
 * store.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public abstract class SaveableRecord extends StringTable
{
  public boolean modified;
  
  public abstract void readState( DataInputStream dis );  
  public abstract void writeState( DataOutputStream dos );
  
  protected SaveableRecord(){ }
  
  public final boolean save( int slot ){ 
    boolean saved = false;
    // Slots above 4 and an unmodified state return false without writing; any exception while
    // writing also yields false.
    if ( slot <= 4 ){      
      if( !modified ) 
        return false;
      
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream( baos );            

      try{  
        try{         
          writeState( dos );
          dos.flush();           
          saved = writeRecordStore( baos.toByteArray(), "b" );                
        } finally { dos.close(); }
      }
      catch ( Exception e ) {     }     
    }
    return saved;
  }
  


  private static boolean writeRecordStore( byte[] data, String recordStoreName ){   
    try{  
      RecordStore rs = null;     
      try{       
        // Deleting first makes the reopened store empty, so addRecord runs and the data lands as
        // record 1, the id readRecordStore reads.
        RecordStore.deleteRecordStore( recordStoreName );
      }catch( Exception e ){
        // Record store is not found, so it can't be deleted. It doesn't matter, 
        // it just means that this is the first time this has been tried to save.
      }  
      rs = RecordStore.openRecordStore( recordStoreName, true ); 
      
      try{        
        if( rs.getNumRecords() == 0 )
          rs.addRecord( data, 0, data.length );
        else 
          rs.setRecord( 1, data, 0, data.length );
      }finally{ rs.closeRecordStore(); }
    }catch( Exception e ){
      return false;
    }    
    return true;
  }

  public static byte[] readRecordStore( String recordStoreName ) {
    byte[] output = null;
    
    RecordStore rs = null;      
    try{       
      rs = RecordStore.openRecordStore( recordStoreName, false );
      
      try{          
          output = rs.getRecord( 1 );
      }finally{ rs.closeRecordStore(); }
      
    }catch( Exception e ){
      // A missing store or record gives null instead of throwing.
      output = null;
    }
    
    return output;
  }
  
 
}
