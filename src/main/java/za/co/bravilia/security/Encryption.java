/*
 * Obscures short strings with a keyed stream cipher built on a 128-entry permutation table.
 * en_de_crypto expands the key, shuffles the table, then XORs each text byte with a keystream byte
 * taken from the table, so one call both encrypts and decrypts. encrypt zero-pads a number before
 * ciphering and hex-encodes the result through StringUtil. decrypt undoes the hex step and ciphers
 * again with the same key. generateKey supplies a date-time string to use as that key.
 */
package za.co.bravilia.security;

import com.lormedex.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Encryption {

  public String encrypt(String key, String plain) {
    byte[] enc = null;
    try {
      //Parsed as a base 10 number, then padded with 0's to min length 5
      int number = Integer.parseInt(plain);
      // For example plain "42" becomes "00042", five bytes; a non-numeric plain throws
      // NumberFormatException, which is not caught here.
      plain = String.format("%05d", number);
      enc = en_de_crypto(plain.getBytes("UTF-8"), plain.length(), key.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException ex) {
      Logger.getLogger(Encryption.class.getName()).log(Level.SEVERE, null, ex);
    }
    return StringUtil.hexToAsciiString(enc);
  }

  public String decrypt(String key, String encoded) {
    byte[] un = StringUtil.asciiToHexArr(encoded);
    String val = new String(un);
    byte[] ans = null;
    try {
      ans = en_de_crypto(val.getBytes("UTF-8"), val.length(), key.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException ex) {
      Logger.getLogger(Encryption.class.getName()).log(Level.SEVERE, null, ex);
    }
    return new String(ans);
  }

  public String generateKey() { //get the current date + time
    //and use that as the key
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
    return dateFormat.format(new Date());
  }

  private byte[] en_de_crypto(byte[] pszText, int iTextLen, byte[] pszKey) {
    byte[] cipher;
    byte[] k;
    byte[] s;
    int a;
    int j;
    int ilen = 0;
    int i = 0, k1 = 0;

    i = 0;
    j = 0;
    s = new byte[128];
    k = new byte[128];

    ilen = pszKey.length;
    for (a = 0; a < 128; a++) {
      // The key bytes repeat cyclically to fill 128 slots, so the 19-character key from
      // generateKey fills k with key[a % 19].
      k[a] = pszKey[a % ilen];
      s[a] = (byte) a;
    }

    k1 = 0;
    // Key schedule over a 128-entry table
    for (a = 0; a < 128; a++) {
      k1 = (s[a] + k1 + k[a]) % 128;
      swapBytes(s, a, k1);
    }

    cipher = new byte[iTextLen];
    for (a = 0; a < iTextLen; a++) {
      // i is advanced before use, so the first byte swaps from s[1]; i and j stay within 0..127
      // because every table entry is 0..127.
      i = (i + 1) % 128;
      j = (s[i] + j) % 128;
      swapBytes(s, i, j);
      int keyStreamByte = s[(s[i] + s[j]) % 128];
      cipher[a] = (byte) (pszText[a] ^ keyStreamByte);
    }

    return cipher;
  }

  private void swapBytes(byte[] array, int ndx1, int ndx2) {
    byte temp = array[ndx1];
    array[ndx1] = array[ndx2];
    array[ndx2] = temp;
  }

  public String encryptReg(String key, String plain) {
    byte[] enc = null;
    try {
      enc = en_de_crypto(plain.getBytes("UTF-8"), plain.getBytes("UTF-8").length, key.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException ex) {
      Logger.getLogger(Encryption.class.getName()).log(Level.SEVERE, null, ex);
    }
    return StringUtil.hexToAsciiString(enc);
  }
}
