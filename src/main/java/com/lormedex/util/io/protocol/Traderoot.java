/*
 * Frames string messages on a byte stream. Each message goes out as a four-byte header, with the
 * payload length big-endian in its last two bytes, followed by the payload bytes; messageRead
 * reverses that framing. Both methods are static and keep no state. Failures are printed to
 * standard output rather than thrown.
 */
package com.lormedex.util.io.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Traderoot
{
	public static final void messageToSend(DataOutputStream outStream, String msg)
	{
		byte[] msgTo = null;
		msgTo = new byte[4 + msg.length()];
		
		msgTo[0] = 0;
		msgTo[1] = 0;
		// For a 300-character message the length is 0x012C, so byte 2 becomes 1 and byte 3 becomes
		// 44, while bytes 0 and 1 stay zero.
		msgTo[2] = (byte)((msg.length() >> 0x08) & 0xFF);
		msgTo[3] = (byte)(msg.length() & 0xFF);

		// This deprecated getBytes copies the low eight bits of each char, one byte per char, so
		// the payload is exactly msg.length() bytes.
		msg.getBytes(0, msg.length(), msgTo, 4);

		if (outStream != null)
		{
			try
			{
				outStream.write(msgTo, 0, (4 + msg.length()));
				outStream.flush();
				
				System.out.println("Sent Msg length (not including 4 len hex bytes) is: " + msg.length());
				System.out.println("Sent Msg: [" + msg + "]");
			} 
			catch (IOException e) 
			{
				System.out.println("ERROR: There is a socket sending problem. " + e.getMessage());
			}						
		}//if (outStream != null)
	}
	
	public static final String messageRead(DataInputStream inStream)
	{
		byte[] msgLen = new byte[4];
		byte[] retMsg = null;
		
		int len = 0;
		int retCount = 0;		
		int n = 4;		
		
		try
		{
			while (n > 0)
			{
				msgLen[len] = inStream.readByte();			
				
				len++;
				n--;
			}
			
			// Message length is held big-endian in header bytes 2 and 3
			len = (((msgLen[2] & 0xFF) << 0x08) & 0xFFFF);
			len = ((len + (msgLen[3] & 0xFF)) & 0xFFFF);
			
			System.out.println("The Rec Msg length is: " + len);
			
			retMsg = new byte[len];
			
			while (retCount < len)
			{
				n = len - retCount;
				// readFully blocks until all n bytes arrive or throws EOFException, which the
				// catch turns into a null return.
				inStream.readFully(retMsg, retCount, n);
				retCount = retCount + n;
			}
		} 
		catch (IOException e) 
		{
			System.out.println("\nERROR: There is a socket reading problem. " + e.getMessage());

			return null;
		}		
		
		// Decoding uses the platform default charset.
		return new String(retMsg);
	}
}
