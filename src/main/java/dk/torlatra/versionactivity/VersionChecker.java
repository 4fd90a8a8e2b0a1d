/*
 * At startup, shows a stored disabled notice if there is one; otherwise it asks the server for the
 * version page. The page is routed to HomePage or NonHomePage by WhichBuild.homePage. Requests are
 * throttled by a timestamp stored in Prefs under the app name.
 */
package dk.torlatra.versionactivity;

import java.util.ArrayList;

public class VersionChecker extends Logging implements ServerReceiver {

    private static final long DAY = 24*3600*1000L;
    private static final long MIN = 60*1000L;
	private final VersionActivity versionActivity;

	public VersionChecker(final VersionActivity versionActivity) {
		this.versionActivity = versionActivity;
		// The page may arrive before the caller has stored this checker
		versionActivity.versionChecker = this;
		if (Prefs.getAppDisabled() != null) {
			// App has been disabled, show it only
			NonHomePage.showNotice(versionActivity, Prefs.getAppDisabled());
		} else {
			// Ask from server
			long lastCheck = Prefs.getLastVersionCheck(versionActivity.getDanishAppName());
			long now = System.currentTimeMillis();
			// A start within one minute of the last request skips the download; on a first run the
			// stored time is 0, so the check always passes.
			long interval = MIN;
			if( now-lastCheck>interval ) {
				// The activity, not this checker, is the receiver; it forwards the page through
				// its versionChecker field, set above.
				new ServerData(versionActivity, "http://www.appmaker.example/Android/Versioner.html");
				// The timestamp is stored as soon as the download starts, whether or not it later
				// succeeds.
				Prefs.setLastVersionCheck(versionActivity.getDanishAppName(), now);
			}
		}
	}

	@Override
	public void received(ArrayList<String> page) {
		if (WhichBuild.homePage) {
			HomePage.received(versionActivity, page);
		} else {
			NonHomePage.received(versionActivity, page);
		}
	}


}
