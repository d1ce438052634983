package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Utility methods for RMS record stores.
 */
public class RecordStoreUtil {

    private RecordStoreUtil() {
    }

    /**
     * Identify whether RecordStore is empty or not.
     * A record store that does not exist counts as empty.
     *
     * @return true if recordStore is empty or missing, otherwise false.
     */
    public static boolean isEmpty(String recordStoreName) {
        // true if recordstore is empty else false
        boolean result = false;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, false);
            if (recordStore.getNumRecords() == 0) {
                result = true;
            }
        } catch (RecordStoreException e) {
            if (e instanceof RecordStoreNotFoundException) {
                result = true;
            }
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (RecordStoreNotOpenException ex) {
            	ex.printStackTrace();
            } catch (RecordStoreException ex) {
            	ex.printStackTrace();
            }
        }
        return result;
    }    
    
}
