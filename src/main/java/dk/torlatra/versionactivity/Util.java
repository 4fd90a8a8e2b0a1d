package dk.torlatra.versionactivity;

import java.util.ArrayList;

public class Util extends Logging {

	/**
	 * Compare a version numbers
	 * @param version Local version
	 * @param other Version from server, may be null
	 * @return TRUE if version is newer that other
	 */
	static boolean newer(String version, String other) {
		// A null other counts as older. "1.10" gives 1100 and "1.2" gives 1200, so 1.10 is older.
		return other==null || toInt(version)>toInt(other);
	}

	/**
	 * Convert float number to int, Handle null and typos
	 */
	static int toInt(String version) {
		// Rounded to thousandths, so only three decimals count.
		return Math.round(1000f*toFloat(version));
	}

	/**
	 * Convert float number
	 */
	static float toFloat(String version) {
		float f = 0;
		if( version!=null ) {
			try {
				f = Float.parseFloat(version);
			} catch(Exception ex) {
				// Typo
				int index = version.indexOf(" ");
				if( index>0 ) {
					f = toFloat(version.substring(0, index));
				} else {
					index = version.lastIndexOf('.');
					if( index>0 ) {
						f = toFloat(version.substring(0, index)+version.substring(index+1));
					}
				}
			}
		}
		return f;
	}

	/**
	 * Get the app line
	 * @return An array with content lines, may be 0 length
	 */
	static String[] getAppLine(VersionActivity versionActivity, ArrayList<String> page) {
		String appName = versionActivity.getDanishAppName();
		String[] params = new String[0];
		for(String line : page) {
			// Only the first line starting exactly with "<td>" and the name is used.
			if( line.startsWith("<td>"+appName) ) {
				// We got an answer!
				params = line.replaceAll("<td>", "").split("</td>");
				for(String s : params) {
					log("->"+s);
				}
				break;
			}
		}
		return params;
	}

}
