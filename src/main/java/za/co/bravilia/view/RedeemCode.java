/*
 * Looks up the short code for a reward type's display name, such as Cash to CASH, from a map
 * filled once when the class loads. getValue returns null for names not in the map, and
 * getSortedKeys returns a fresh, alphabetically sorted copy of the names.
 */
package za.co.bravilia.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/*
 *  This class maps the types of redeem codes to values
 */

class RedeemCode {

	static HashMap<String, String> redeemTypeHash = new HashMap<String, String>();

	static {
		init();
	}

	private static void init() {

		redeemTypeHash.put("Airtime", "AIRT");
		redeemTypeHash.put("Cash", "CASH");
		redeemTypeHash.put("Electricity", "ELEC");

	}

	public static String getValue(String param) {

		return redeemTypeHash.get(param);
	}

	public static ArrayList<String> getSortedKeys() {

		ArrayList<String> ar = new ArrayList<String>(redeemTypeHash.keySet());
		Collections.sort(ar);
		return ar;
	}
}
