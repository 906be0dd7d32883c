/*
 * Checks DateUtilities.getAge, which takes a two-digit year, a month from 1 to 12 and a day. It
 * returns whole years, or -1 when the date is impossible. Expected ages are derived from today, so
 * the test keeps passing as time goes on.
 */
package za.co.bravilia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Calendar;

import org.junit.Test;

/** The age read from an ID number's YYMMDD, as the lead checks use it. */
public class DateUtilitiesTest
{
	@Test
	public void ageFromTwoDigitYearAndImpossibleDates()
	{
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// For example, the year thirty years back, taken mod 100, gives the two-digit year, and
		// the age is 30.
		assertEquals(30, DateUtilities.getAge((year - 30) % 100, 1, 1));
		// born in this century: a century is taken off
		assertEquals(5, DateUtilities.getAge((year - 5) % 100, 1, 1));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// birthday not yet reached
		assertEquals(27, DateUtilities.getAge((tomorrow.get(Calendar.YEAR) - 28) % 100, tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DATE)));
		assertEquals(-1, DateUtilities.getAge(80, 13, 1));
		assertEquals(-1, DateUtilities.getAge(80, 0, 1));
		assertEquals(-1, DateUtilities.getAge(80, 4, 31));
		// 81 is not a leap year, so 29 February is rejected, while for 80 it is accepted.
		assertEquals(-1, DateUtilities.getAge(81, 2, 29));
		assertNotEquals(-1, DateUtilities.getAge(80, 2, 29));
	}
}
