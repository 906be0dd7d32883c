/*
 * Builds, once at class load, a map from English country names to ISO codes using the JVM's locale
 * data, then answers lookups by name and lists the names in sorted order.
 */
package za.co.bravilia.init;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/*
 *  This class maps country names (in English) to their ISO 3166 two letter codes
 */

public class CountryCode {

	static HashMap<String, String> countryHash = new HashMap<String, String>();

	static {
		for (String code : Locale.getISOCountries()) {
			// A Locale with only the country set yields its English name; if two codes shared a
			// name, the later code would win.
			countryHash.put(new Locale("", code).getDisplayCountry(Locale.ENGLISH), code);
		}
	}

	public static String getCountryCode(String country) {

		// e.g. "South Africa" gives "ZA"; null for a name not in the map.
		return countryHash.get(country);
	}

	public static ArrayList<String> getSortedCountries() {

		ArrayList<String> ar = new ArrayList<String>(countryHash.keySet());
		// Sorted because HashMap keys come in no set order; String order compares char values, so
		// it is case-sensitive.
		Collections.sort(ar);
		return ar;
	}
}
