/*
 * Handles the version page in the other build. When this app's row ends in a single-space cell, or
 * no row is found, it fetches a message page, stores it in Prefs as disabled text, and shows it in
 * place of the app's layout. VersionChecker checks that stored text first, so later starts show it
 * without contacting the server.
 */
package dk.torlatra.versionactivity;

import java.util.ArrayList;

public class NonHomePage extends Logging {

	static void received(VersionActivity versionActivity, ArrayList<String> page) {
		boolean disable = true;
		String[] params = Util.getAppLine(versionActivity, page);
		// With no matching row, params is empty and disable stays true.
		if( params.length>0 ) {
			disable = params[params.length-1].equals(" ");
		}
		log("Disable: " + disable);
		if( disable ) {
			new ServerData(new Receiver(versionActivity), "http://www.appmaker.example/Android/Message");
		}
	}


	public static void showNotice(VersionActivity versionActivity, String disabledText) {
		log("showNotice");
		versionActivity.showNotice(disabledText);
	}

	private static class Receiver implements ServerReceiver {

		VersionActivity versionActivity;

		public Receiver(VersionActivity versionActivity) {
			this.versionActivity = versionActivity;
		}

		@Override
		public void received(ArrayList<String> page) {
			log("Put disabled text in prefs");
			// Lines are joined with a newline after each one, including the last.
			StringBuilder sb = new StringBuilder();
			for (String line : page) {
				sb.append(line);
				sb.append("\n");
			}
			String disabledText = sb.toString();
			Prefs.setAppDisabled(disabledText);

			// Show it on screen
			NonHomePage.showNotice(versionActivity, disabledText);
		}
	}
}
