/*
 * Checks the ID, email and Luhn validators with passing and failing inputs, most failing cases
 * changing one thing in a valid one.
 */
package com.lormedex.util.regex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lormedex.util.Luhn;

import org.junit.Test;

/** The SA ID, email and tax number (Luhn) checks behind the registration and lead forms. */
public class RegularExpressionsTest
{
	@Test
	public void saIdNumbers()
	{
		assertTrue(RegularExpressions.isValidIdNumber("8001015009087"));
		// Month 12 and day 31 are the top values the pattern allows.
		assertTrue(RegularExpressions.isValidIdNumber("0512310123082"));
		// The first number with its check digit raised by one, so only Luhn rejects it.
		assertFalse(RegularExpressions.isValidIdNumber("8001015009088"));
		assertFalse(RegularExpressions.isValidIdNumber("800101500908"));
		// Month 13 here and day 32 next fail the pattern before Luhn runs.
		assertFalse(RegularExpressions.isValidIdNumber("8013015009082"));
		assertFalse(RegularExpressions.isValidIdNumber("8001325009082"));
		assertFalse(RegularExpressions.isValidIdNumber(""));
	}

	@Test
	public void emailAndTaxNumbers()
	{
		assertTrue(RegularExpressions.isValidEmail("jo.bloggs@example.co.za"));
		// Nothing follows the domain name, so the pattern's final dot and letters are missing.
		assertFalse(RegularExpressions.isValidEmail("jo.bloggs@example"));
		assertFalse(RegularExpressions.isValidEmail("jo bloggs@example.com"));
		assertFalse(RegularExpressions.isValidEmail("example.com"));
		// From the right, doubled digits 8, 6, 4, 2, 0 become 7, 3, 8, 4, 0, and 2 + 7 + 7 + 3 + 5
		// + 8 + 3 + 4 + 1 + 0 = 40, a multiple of ten.
		assertTrue(Luhn.isValid_LuhnCheck("0123456782"));
		assertTrue(Luhn.isValid_LuhnCheck("3100545627"));
		// A check digit of 3 makes the sum 41.
		assertFalse(Luhn.isValid_LuhnCheck("0123456783"));
		assertFalse(Luhn.isValid_LuhnCheck("012345678a"));
		assertFalse(Luhn.isValid_LuhnCheck(""));
	}
}
