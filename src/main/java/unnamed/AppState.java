package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;

/**
 * Application-wide helpers: the coding of the HTTP body, password encoding, the reply log kept in
 * the AppConfig.responseStoreName store, and wiping the stored session.
 */
public class AppState {
	/**
	 * Key of the HTTP body. The server decodes a body before it knows who sent it, so this key is
	 * the same for every session.
	 */
	private static final String bodyKey = "mbanking-body";

	/**
	 * Compresses the data to the GZIP format and encrypts it with the body key.
	 */
	public static byte[] encrypt(byte[] data) throws IOException {
		return crypt(true, BufferCompressor.compress(data, 1));
	}

	/**
	 * Reverses encrypt. A body that does not decompress throws AppException.
	 */
	public static byte[] decrypt(byte[] data) {
		try {
			return BufferCompressor.decompress(crypt(false, data), 1);
		} catch (IOException e) {
			throw new AppException(e.getMessage());
		}
	}

	private static byte[] crypt(boolean encrypt, byte[] data) {
		BufferedBlockCipher cipher = new DefaultBufferedBlockCipher(CFBBlockCipher.newInstance(AESEngine.newInstance(), 8));
		cipher.init(encrypt, new KeyParameter(padString(bodyKey, 'e', 16).getBytes()));
		byte[] out = new byte[data.length];
		cipher.processBytes(data, 0, data.length, out, 0);
		return out;
	}

	/**
	 * The SHA-256 digest of the text, Base64 encoded.
	 */
	public static String encodeText(String text) {
		SHA256Digest digest = new SHA256Digest();
		byte[] bytes = text.getBytes();
		digest.update(bytes, 0, bytes.length);
		byte[] out = new byte[digest.getDigestSize()];
		digest.doFinal(out, 0);
		return Base64.toBase64String(out);
	}

	/**
	 * Cuts the text to length characters, or fills it up to length with pad.
	 */
	public static String padString(String text, char pad, int length) {
		StringBuffer buffer = new StringBuffer(text == null ? "" : text);
		if (buffer.length() > length)
			buffer.setLength(length);
		while (buffer.length() < length)
			buffer.append(pad);
		return buffer.toString();
	}

	/**
	 * Adds one line to the reply log.
	 */
	public static void appendLog(String line) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(AppConfig.responseStoreName, true);
			byte[] data = line.getBytes();
			store.addRecord(data, 0, data.length);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	public static void resetLog() {
		try {
			if (!RecordStoreUtil.isEmpty(AppConfig.responseStoreName))
				RecordStore.deleteRecordStore(AppConfig.responseStoreName);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply log, one line per entry, in the order the lines were added.
	 */
	public static String getStoredKey() {
		StringBuffer log = new StringBuffer();
		if (RecordStoreUtil.isEmpty(AppConfig.responseStoreName))
			return "";
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(AppConfig.responseStoreName, false);
			int next = store.getNextRecordID();
			for (int id = 1; id < next; id++) {
				try {
					log.append(new String(store.getRecord(id))).append('\n');
				} catch (RecordStoreException deleted) {
				}
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
		return log.toString();
	}

	/**
	 * Logs the stored login name when the MIDlet ends.
	 */
	public static void logLogin(String storeName) {
		if (storeName != null)
			appendLog("login=" + storeName);
	}

	/**
	 * Wipes the stored session.
	 */
	public static void flushStorage() {
		try {
			SaveData.deleteStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	private static void close(RecordStore store) {
		try {
			if (store != null)
				store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
