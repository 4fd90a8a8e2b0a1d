package dk.torlatra.versionactivity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static holder. init must run before any other call; only getAppDisabled tolerates a missing init
 * and returns null.
 */
public class Prefs {

	private static final String PREF_KEY = "dk.torlatra.versionactivity.PREF_KEY";

	private static final String ACCEPTED_KEY = "ACCEPTED_KEY";
	private static final String DISABLED_KEY = "DISABLED_KEY";

	private static SharedPreferences prefs;

	public static void init(Context context) {
		// The first context wins, and later calls do nothing.
		if( prefs==null)
			prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
	}

	/**
	 * Store the accepted version in prefs
	 * @param value the accepted version
	 */
	static void setAccepted(String value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(ACCEPTED_KEY, value);
		ed.apply();
	}

	/**
	 * Accepted version in prefs
	 * @return the accepted version, null if none
	 */
	static String getAccepted() {
		return prefs.getString(ACCEPTED_KEY, null);
	}

	/**
	 * Get value from prefs
	 * @return null if not disabled.
	 */
	static String getAppDisabled() {
		return prefs!=null?prefs.getString(DISABLED_KEY, null):null;
	}

	static void setAppDisabled(String value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(DISABLED_KEY, value);
		ed.apply();
	}

	public static void removeAppDisabled() {
		SharedPreferences.Editor ed = prefs.edit();
		ed.remove(DISABLED_KEY);
		ed.apply();
	}

	/**
	 * Keyed by the caller's key. 0 when never checked, so the first check is always due.
	 */
	public static long getLastVersionCheck(String key) {
		return prefs.getLong(key, 0);
	}

	public static void setLastVersionCheck(String key, long time) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong(key, time);
		ed.apply();
	}
}
