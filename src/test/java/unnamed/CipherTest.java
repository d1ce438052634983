/*
 * Round-trips the cipher paths that requests rest on: CipherUtil text sealing with a key padded to
 * 16 characters, AppState's byte encryption of a ProfileRecord body, and AppState.encodeText for
 * passwords; it checks that sealing differs each time and opens only with its key, that the body
 * hides the account number, and that password encoding repeats.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * The cipher round trips that the HTTP body and the records rest on.
 */
public class CipherTest {

    @Test
    public void textCipherRoundTripsWithItsKeyOnly() {
        // padString fills the 11-character "session-key" with 'e' up to 16, a key length that
        // encrypt accepts where "short" is refused.
        String key = AppState.padString("session-key", 'e', 16);
        String sealed = CipherUtil.encrypt(key, "PIN 123456");
        assertEquals("PIN 123456", CipherUtil.decrypt(key, sealed));
        // a random prefix makes each sealing differ
        assertNotEquals(sealed, CipherUtil.encrypt(key, "PIN 123456"));
        // Only inequality is checked, so decrypting with the wrong key may return other text
        // rather than throw.
        assertNotEquals("PIN 123456", CipherUtil.decrypt(AppState.padString("other", 'e', 16), sealed));
        try {
            CipherUtil.encrypt("short", "x");
            // assertFalse with true always fails, so reaching this line means the short key was
            // accepted.
            assertFalse("short key accepted", true);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void padStringCutsOrFillsToTheLength() {
        assertEquals("abceeeeeeeeeeeee", AppState.padString("abc", 'e', 16));
        // Longer input is cut to its first 16 characters, and null is filled as if it were empty.
        assertEquals("0123456789abcdef", AppState.padString("0123456789abcdefXYZ", 'e', 16));
        assertEquals("eeee", AppState.padString(null, 'e', 4));
    }

    @Test
    public void bodyRoundTripsAndIsNotPlain() throws Exception {
        ProfileRecord transfer = new ProfileRecord();
        transfer.setCode(ResponseCode.codeTransferInquiry);
        transfer.setUserId("budi");
        transfer.setCardNumber("Kartu 1");
        transfer.setPin("123456");
        transfer.setAmount(150000);
        transfer.setDestAccount("2009876543");
        byte[] plain = transfer.toBytes();
        byte[] body = AppState.encrypt(plain);
        // ISO-8859-1 maps each byte to one char, so the account digits would show up here if any
        // part of the body were left in plain form.
        assertFalse(new String(body, "ISO-8859-1").contains("2009876543"));
        assertArrayEquals(plain, AppState.decrypt(body));

        ProfileRecord read = new ProfileRecord();
        read.fromBytes(AppState.decrypt(body));
        assertEquals("budi", read.getUserId());
        assertEquals("Kartu 1", read.getCardNumber());
        assertEquals("123456", read.getPin());
        assertEquals(150000, read.getAmount());
        assertEquals(ResponseCode.codeTransferInquiry, read.getResponseCode());
    }

    @Test
    public void passwordEncodingIsStableAndDistinct() {
        assertEquals(AppState.encodeText("rahasia1"), AppState.encodeText("rahasia1"));
        assertNotEquals(AppState.encodeText("rahasia1"), AppState.encodeText("rahasia2"));
        // The encoded form of this eight-character password is pinned at 44 characters.
        assertEquals(44, AppState.encodeText("rahasia1").length());
    }
}
