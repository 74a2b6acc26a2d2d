/*
 * Checks that VexDES round-trips non-ASCII text with the default and the "DES" constructor, and
 * that its instance and static triple forms agree, with both a full-length key and a short one.
 */
package com.midanor.api.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

public class VexDESTest
{
	private static final String SERVICE_KEY = "TEST-SERVICE-KEY-0123456789";

	@Test
	public void encryptsAndDecryptsWithTheKey()
	{
		String strText = "[API] 20261217_보고서.txt";
		for (VexDES vexDes : new VexDES[] { new VexDES(), new VexDES("DES") })
		{
			vexDes.SetKey(SERVICE_KEY);
			String strSecret = vexDes.Encrypt(strText);
			assertNotEquals(strText, strSecret);
			assertEquals(strText, vexDes.Decrypt(strSecret));
		}

		VexDES vexDes = new VexDES();
		vexDes.SetKey(SERVICE_KEY);
		assertEquals(vexDes.Encrypt(strText), VexDES.TripleEncrypt(SERVICE_KEY, strText));
		assertEquals(strText, VexDES.TripleDecrypt(SERVICE_KEY, vexDes.Encrypt(strText)));

		// Base64.toByte gives null for this text, and Decrypt is expected to answer with an empty
		// string instead.
		assertEquals("", vexDes.Decrypt("not base64!"));

		vexDes.SetKey("SHORT-KEY");
		assertEquals(VexDES.TripleEncrypt("SHORT-KEY", strText), vexDes.Encrypt(strText));
	}
}
