/*
 * Converts between byte arrays and hex text, writing two uppercase digits per byte and accepting
 * either case back, so the two methods undo each other.
 */
package com.lormedex.util;

/**
 * Turns bytes into hex text, two digits a byte, and back.
 */
public class StringUtil
{
	/**
	 * E.g. {0x0A, 0x7F} gives "0A7F".
	 */
	public static String hexToAsciiString(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
		{
			// Masking with 0xFF gives 0-255, so a negative byte such as -1 prints as FF.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * The inverse of hexToAsciiString: "0A7F" (or "0a7f") gives {0x0A, 0x7F}.
	 */
	public static byte[] asciiToHexArr(String hex)
	{
		// Odd-length input drops its last character, e.g. "0A7" gives one byte; a non-hex pair
		// makes parseInt throw NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
