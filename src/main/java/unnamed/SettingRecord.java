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
	private String code, text, mode;

	public static void save(int theme, String text, int mode) {
		SettingRecord themeRecord = new SettingRecord();
		themeRecord.setCode(String.valueOf(theme));
		themeRecord.setText(text);
		themeRecord.setMode(String.valueOf(mode));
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
			byte[] input = serialize();
			recordStore.addRecord(input, 0, input.length);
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

	private void updateRecord() throws RecordStoreException, IOException {
		int recId = 1;
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(
					AppConfig.settingStoreName, true);
			byte[] input = serialize();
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
			if (RecordStoreUtil.isEmpty(AppConfig.settingStoreName))
				return null;
			recordStore = RecordStore.openRecordStore(
					AppConfig.settingStoreName, true);
			output = new byte[recordStore.getSize()];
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

	public String getText() {
		return text;
	}

	public String getCode() {
		return code;
	}

	public void setText(String val) {
		text = val;
	}

	public void setCode(String val) {
		code = val;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		byte[] output = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeUTF(this.code);
			dos.writeUTF(this.text);
			dos.writeUTF(this.mode);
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
			this.code = dis.readUTF();
			this.text = dis.readUTF();
			this.mode = dis.readUTF();
			if (mode == null)
				mode = "0";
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
