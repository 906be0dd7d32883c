/*
 * Computes a person's age from a birth date with a two-digit year after checking the date can
 * exist, comparing Calendar fields for the birth date and for now.
 */
package za.co.bravilia.util;

import java.util.Calendar;

/**
 * Date helpers for birth dates taken from SA ID numbers.
 */
public class DateUtilities
{
	/**
	 * Age in whole years for a birth date with a two digit year (read as 19yy, and a century is
	 * taken off an age of 100 or more, so 05 in 2025 gives 20), or -1 when year is not 0-99,
	 * month not 1-12 or day past the month's end (February has 29 days when year % 4 == 0).
	 */
	public static int getAge(int year, int month, int day)
	{
		// Index 0 is a placeholder so diM[month] indexes by month number 1-12.
		int[] diM = {0, 31, (year % 4 == 0) ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		// The month checks come before diM[month] and || short-circuits, so a month outside 1-12
		// never indexes the array.
		if (year < 0 || year > 99 || month < 1 || month > 12 || day > diM[month])
		{
			return -1;
		}
		Calendar dob = Calendar.getInstance();
		// clear() drops the current time fields, leaving only the date set below.
		dob.clear();
		dob.set(1900 + year, month - 1, day);
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
		// Birthday not yet reached this year: e.g. born month 6 day 15 with today month 6 day 10,
		// so one year comes off.
		if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DATE) < dob.get(Calendar.DATE)))
		{
			age--;
		}
		if (age >= 100)
		{
			age -= 100;
		}
		return age;
	}
}
