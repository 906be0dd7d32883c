/*
 * Checks Encryption's encoders and its decrypt. encrypt pads the fsId to five digits and returns
 * uppercase hex. encryptReg encrypts the UTF-8 bytes of registration text without padding. decrypt
 * reverses either one given the same key, and the fixed expected strings pin the cipher output.
 */
package za.co.bravilia.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lormedex.util.StringUtil;

import org.junit.Test;

/** J24: fsId and registration details encrypted with a generated key come back on decryption. */
public class EncryptionTest
{
	private final Encryption enc = new Encryption();

	@Test
	public void roundTripsWithGeneratedKey()
	{
		String key = enc.generateKey();
		// "104" comes back as "00104", because the padding is part of the encrypted text.
		assertEquals("00104", enc.decrypt(key, enc.encrypt(key, "104")));
		assertEquals("9905051234087", enc.decrypt(key, enc.encryptReg(key, "9905051234087")));
	}

	@Test
	public void fsIdIsPaddedAndSentAsHex()
	{
		String key = "2024/05/01_10:20:30";
		// the server decrypts these bytes: the cipher must not change
		String hex = enc.encrypt(key, "7");
		assertEquals("6C5B173C56", hex);
		assertEquals("645B173D51490B7D1D17511B5F", enc.encryptReg(key, "8001015009087"));
		// every UTF-8 byte of the registration text is encrypted: the accented e takes two
		assertEquals(10, enc.encryptReg(key, "Jos\u00e9").length());
		// decrypt also accepts lowercase hex.
		assertEquals("00007", enc.decrypt(key, hex.toLowerCase()));
		// Encrypting an already padded value gives the same hex as the short form.
		assertEquals(hex, enc.encrypt(key, "00007"));
		assertNotEquals("00007", enc.decrypt("2024/05/01_10:20:31", hex));
		// These StringUtil helpers turn bytes into uppercase hex pairs and parse lowercase pairs
		// back into the same bytes.
		assertEquals("000AFF", StringUtil.hexToAsciiString(new byte[] {0, 0x0A, (byte) 0xFF}));
		assertArrayEquals(new byte[] {0, 0x0A, (byte) 0xFF}, StringUtil.asciiToHexArr("000aff"));
	}
}
