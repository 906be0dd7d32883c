/*
 * Decodes standard Base64 text into bytes after stripping all white space, and turns the decoder's
 * IllegalArgumentException for malformed input into an IOException carrying its message.
 */
package com.lormedex.encryption.base64;

import java.io.IOException;

/**
 * Base64 decoding through the platform's decoder. Line breaks and other white space are skipped.
 */
public class Base64
{
	public static byte[] decode(String s) throws IOException
	{
		try
		{
			return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException("Bad Base64 input: " + e.getMessage());
		}
	}
}
