/*
 * Implements the Luhn mod 10 check by walking the digits from right to left, doubling every second
 * one, and testing whether the total is a multiple of ten.
 */
package com.lormedex.util;

/**
 * The Luhn (mod 10) check digit test.
 */
public class Luhn
{
	/**
	 * True when number is all digits and its last digit is the Luhn check digit of the rest, e.g.
	 * "79927398713". Null, empty or any non-digit gives false.
	 */
	public static boolean isValid_LuhnCheck(String number)
	{
		if (number == null || !number.matches("[0-9]+"))
		{
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++)
		{
			// i counts from the right, so i = 0 is the check digit itself and is never doubled.
			int d = number.charAt(number.length() - 1 - i) - '0';
			// Every second digit from the right is doubled; 9 is taken off a two-digit result.
			if (i % 2 == 1)
			{
				d *= 2;
				// Taking 9 off a doubled digit equals adding its two digits, e.g. 8 doubles to 16
				// and 16 - 9 = 7 = 1 + 6.
				if (d > 9)
				{
					d -= 9;
				}
			}
			sum += d;
		}
		return sum % 10 == 0;
	}
}
