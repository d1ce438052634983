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
     * @return true if a record store of that name exists, empty or not.
     */
    public static boolean exists(String recordStoreName) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(recordStoreName)) {
                return true;
            }
        }
        return false;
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
