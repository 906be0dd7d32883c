/*
 * Validates the format of SA ID numbers and email addresses with regular expressions, adding the
 * Luhn check for ID numbers; null gives false in both.
 */
package com.lormedex.util.regex;

import com.lormedex.util.Luhn;

/**
 * Checks the shape of SA ID numbers and email addresses.
 */
public class RegularExpressions
{
	/**
	 * 13 digits: YYMMDD with month 01-12 and day 00-31, then SSSS C A Z, where Z is the Luhn check
	 * digit, e.g. 8001015009087.
	 */
	public static boolean isValidIdNumber(String idNumber)
	{
		// The pattern checks only the length and the month and day ranges; Luhn then checks the
		// last digit, so 8001015009088 fits the pattern but fails.
		return idNumber != null
				&& idNumber.matches("[0-9]{2}(0[1-9]|1[0-2])([0-2][0-9]|3[01])[0-9]{7}")
				&& Luhn.isValid_LuhnCheck(idNumber);
	}

	/**
	 * name@domain.tld, e.g. "jo.bloggs@example.co.za".
	 */
	public static boolean isValidEmail(String email)
	{
		return email != null && email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	}
}
