/*
 * Persists one title, url and token triple as a single record in the RMS store named by
 * AppConfig.dataStoreName. save appends when RecordStoreUtil.isEmpty reports the store empty and
 * otherwise overwrites record 1. load reads record 1 back. Both go through serialize and
 * deserialize, which write and read the three strings in the same order. Every store access opens
 * the store, does one operation and closes it again in a finally block.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SaveData {
  private String title;
  private String url;
  private String token;

  public void save() throws RecordStoreException, IOException {
    if (RecordStoreUtil.isEmpty(AppConfig.dataStoreName)) {
      // In MIDP the first record added to a new store gets ID 1, which is the ID that
      // overwriteRecord and load use afterwards.
      appendRecord();
    } else {
      overwriteRecord();
    }
  }

  private void appendRecord() throws RecordStoreException {
    RecordStore dataStore = null;
    int idx = -1;
    try {
      dataStore = RecordStore.openRecordStore(AppConfig.dataStoreName, true);
      byte[] recp = serialize();
      idx = dataStore.addRecord(recp, 0, recp.length);

      System.out.println("saved at idx: " + idx);
    } finally {
      // A failure while closing is printed and swallowed, so it cannot replace an exception thrown
      // by addRecord.
      try {
        if (dataStore != null) {
          dataStore.closeRecordStore();
          dataStore = null;
        }
      } catch (RecordStoreNotOpenException e) {
        e.printStackTrace();
      } catch (RecordStoreException e) {
        e.printStackTrace();
      }
    }
  }

  private void overwriteRecord() throws RecordStoreException {
    RecordStore dataStore = null;
    // The record ID is always 1. setRecord throws InvalidRecordIDException if no record with that
    // ID exists in the store.
    int idx = 1;
    try {
      dataStore = RecordStore.openRecordStore(AppConfig.dataStoreName, true);
      byte[] recp = serialize();
      dataStore.setRecord(idx, recp, 0, recp.length);
    } finally {
      try {
        if (dataStore != null) {
          dataStore.closeRecordStore();
          dataStore = null;
        }
      } catch (RecordStoreNotOpenException e) {
        e.printStackTrace();
      } catch (RecordStoreException e) {
        e.printStackTrace();
      }
    }
  }

  public static SaveData load() throws RecordStoreException, IOException {
    RecordStore dataStore = null;
    SaveData sd = null;
    byte[] buffer = null;
    int idx = 1;

    try {
      // An empty store gives null rather than an exception, so callers must check for null before
      // using the result.
      if (RecordStoreUtil.isEmpty(AppConfig.dataStoreName)) {
        return null;
      }
      dataStore = RecordStore.openRecordStore(AppConfig.dataStoreName, true);
      buffer = new byte[dataStore.getSize()];
      buffer = dataStore.getRecord(idx);
      sd = new SaveData();
      sd.deserialize(buffer);
    } finally {
      try {
        if (dataStore != null) {
          dataStore.closeRecordStore();
          dataStore = null;
        }
      } catch (RecordStoreNotOpenException e) {
        e.printStackTrace();
      } catch (RecordStoreException e) {
        e.printStackTrace();
      }
    }
    return sd;
  }

  /**
   * Removes the whole store, not just record 1.
   */
  public static void deleteStore() throws RecordStoreException {
    if (!RecordStoreUtil.isEmpty(AppConfig.dataStoreName)) {
      RecordStore.deleteRecordStore(AppConfig.dataStoreName);
    }
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  /**
   * All three fields must be non-null, because DataOutputStream.writeUTF throws
   * NullPointerException on null. Any IOException leaves through rethrowUnchecked without being
   * declared.
   */
  public byte[] serialize() {
    ByteArrayOutputStream s = null;
    DataOutputStream ds = null;

    try {
      try {
        s = new ByteArrayOutputStream();
        ds = new DataOutputStream(s);


          //writing title
          ds.writeUTF(this.title);

          //writing url
          ds.writeUTF(this.url);

          //writing token
          ds.writeUTF(this.token);
          // The bytes are copied out before the finally block closes the streams; closing a
          // ByteArrayOutputStream does not affect the array already returned.
          return s.toByteArray();
      } finally {
        if (s != null) {
          s.close();

          s = null;
        }
        if (ds != null) {
          ds.close();

          ds = null;
        }
      }
    } catch (IOException e) {
      throw rethrowUnchecked(e);
    }
  }

  /**
   * Expects exactly the layout that serialize writes. A record that is too short raises
   * EOFException, which is passed on unchecked.
   */
  public void deserialize(byte[] b) {
    ByteArrayInputStream s = null;
    DataInputStream ds = null;
    try {
      try {
          s = new ByteArrayInputStream(b);
          ds = new DataInputStream(s);

          //read title
          this.title = ds.readUTF();

          //read url
          this.url = ds.readUTF();

          //read token
          this.token = ds.readUTF();
        } finally {
        if (s != null) {
          s.close();

          s = null;
        }
        if (ds != null) {
          ds.close();

          ds = null;
        }
      }
    } catch (IOException e) {
      throw rethrowUnchecked(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original exception is thrown unchanged. The
    // RuntimeException return type only lets callers write throw, and that throw is never reached.
    throw (T) thrown;
  }
}
