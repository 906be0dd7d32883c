/*
 * Round-trips two messages through Traderoot's framing in memory: messageToSend writes them to a
 * byte buffer and messageRead reads them back in order. The asserts fix a four-byte header before
 * each body, then check that end of stream and a cut-off body both give null.
 */
package com.lormedex.util.io.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** J25: messages framed with a length header are read back one by one. */
public class TraderootTest
{
	@Test
	public void framedMessagesReadBack()
	{
		StringBuilder sb = new StringBuilder();
		// Thirty blocks of ten characters make a 300-character message, so its length needs two
		// header bytes.
		for (int i = 0; i < 30; i++)
			sb.append("0123456789");
		String longMsg = sb.toString();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		Traderoot.messageToSend(out, "0200|fsId=101");
		Traderoot.messageToSend(out, longMsg);
		byte[] sent = bytes.toByteArray();
		// The first frame is 4 header bytes plus 13 body bytes, so the second header starts at
		// offset 17; its bytes 2 and 3 hold 300 as 0x01 0x2C.
		assertEquals(0x01, sent[4 + 13 + 2]);
		assertEquals(0x2C, sent[4 + 13 + 3]);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(sent));
		assertEquals("0200|fsId=101", Traderoot.messageRead(in));
		assertEquals(longMsg, Traderoot.messageRead(in));
		// Both frames are consumed, so the stream is at its end.
		assertNull(Traderoot.messageRead(in));
		// the peer closes before the whole body has arrived: end of stream, no message
		assertNull(Traderoot.messageRead(new DataInputStream(new ByteArrayInputStream(Arrays.copyOf(sent, 4 + 5)))));
	}
}
