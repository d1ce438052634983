/*
 * Keeps theme, language and timeout as one record in the settings record store. save builds a
 * record from plain values, applies the theme through Ui.setTheme and writes it; saveRecord adds
 * the record when the store is empty and otherwise overwrites record id 1. load returns null for
 * an empty store and otherwise reads record 1. serialize and deserialize exchange three UTF
 * strings in a fixed order: theme, language, timeout.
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

public class SettingRecord {
	private String theme, language, timeout;

	/**
	 * The theme is applied before writing, so it changes on screen even if the save fails; write
	 * errors are printed, not thrown.
	 */
	public static void save(int theme, String language, int timeout) {
		SettingRecord themeRecord = new SettingRecord();
		themeRecord.setTheme(String.valueOf(theme));
		themeRecord.setLanguage(language);
		themeRecord.setTimeout(String.valueOf(timeout));
		// apply setting theme
		Ui.setTheme(theme);
		try {
			themeRecord.saveRecord();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveRecord() throws RecordStoreException, IOException {
		// RecordStoreUtil.isEmpty chooses between adding the first record and overwriting the
		// existing one.
		if (RecordStoreUtil.isEmpty(AppConfig.settingStoreName))
			insertRecord();
		else
			updateRecord();
	}

	private void insertRecord() throws RecordStoreException, IOException {
		int recId = -1;
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(
					AppConfig.settingStoreName, true);
			// serialize needs all three fields set, because DataOutputStream.writeUTF throws
			// NullPointerException on null.
			byte[] input = serialize();
			recordStore.addRecord(input, 0, input.length);
		} finally {
			// Closing in finally releases the store even when the write fails; close errors are
			// only printed, so the write's own exception still propagates.
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
					recordStore = null;
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	private void updateRecord() throws RecordStoreException, IOException {
		int recId = 1;
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(
					AppConfig.settingStoreName, true);
			byte[] input = serialize();
			// Overwrites id 1, which assumes the first record added to the store received id 1.
			recordStore.setRecord(recId, input, 0, input.length);
		} finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
					recordStore = null;
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	public static SettingRecord load() throws RecordStoreException,
			IOException {

		byte[] output = null;
		RecordStore recordStore = null;
		SettingRecord m = null;
		int recId = 1;
		try {
			// An empty store gives null without opening it, so callers must handle null as "no
			// saved settings".
			if (RecordStoreUtil.isEmpty(AppConfig.settingStoreName))
				return null;
			recordStore = RecordStore.openRecordStore(
					AppConfig.settingStoreName, true);
			output = new byte[recordStore.getSize()];
			// If there is no record with id 1, getRecord throws a RecordStoreException, which
			// propagates to the caller.
			output = recordStore.getRecord(recId);
			m = new SettingRecord();
			m.deserialize(output);
		} finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
					recordStore = null;
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		return m;
	}

	public String getLanguage() {
		return language;
	}

	public String getTheme() {
		return theme;
	}

	public void setLanguage(String val) {
		language = val;
	}

	public void setTheme(String val) {
		theme = val;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		byte[] output = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeUTF(this.theme);
			dos.writeUTF(this.language);
			dos.writeUTF(this.timeout);
			output = baos.toByteArray();
		} finally {
			try {
				if (baos != null) {
					baos.close();
					baos = null;
				}
				if (dos != null) {
					dos.close();
					dos = null;
				}
			} finally {
			}
		}
		return output;
	}

	public void deserialize(byte[] data) throws IOException {

		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			// The read order must match serialize; a record with fewer than three strings makes
			// readUTF throw EOFException out of this method.
			this.theme = dis.readUTF();
			this.language = dis.readUTF();
			this.timeout = dis.readUTF();
			if (timeout == null)
				timeout = "0";
		} finally {
			try {
				if (bais != null) {
					bais.close();
					bais = null;
				}
				if (dis != null) {
					dis.close();
					dis = null;
				}
			} finally {
			}
		}
	}

}
