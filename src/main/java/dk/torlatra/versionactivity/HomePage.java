/*
 * Handles the version page in the home-page build. It finds this app's row, keeps an accepted
 * version in Prefs, and shows a dialog when the server lists a newer version than the accepted
 * one. Accepted starts as the installed version and moves up on upgrade or when the user presses
 * the neutral button, so a server version keeps being reported until it is acknowledged or
 * installed. received runs on the download thread, so the dialog is built on the UI thread and
 * stored in VersionActivity.alertDialog under dialogLock.
 */
package dk.torlatra.versionactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

public class HomePage extends Logging {


	/**
	 * Server side script version
	 */
	private static final int VERSION = 1;


	static void received(VersionActivity versionActivity, ArrayList<String> page) {
		String installed = getInstalled(versionActivity);
		String accepted = Prefs.getAccepted();
		// The first cell is the app name and the second is the server's version.
		String[] params = Util.getAppLine(versionActivity, page);
		if(params.length<2) {
			log("No server entry for name " + versionActivity.getDanishAppName());
		} else {
			String server = params[1];
			log("Installed: " + installed);
			log("Accepted: " + accepted);
			log("Server: " + server);

			// Got page
			if (accepted == null) {
				log("First install, setting accepted = " + installed);
				accepted = installed;
				Prefs.setAccepted(accepted);
			}
			// Versions are compared as thousandths: installed "2.1" against accepted "2.05" gives
			// 2100 > 2050, so accepted is raised to 2.1.
			if (Util.newer(installed, accepted)) {
				log("Upgraded, setting accepted = " + installed);
				accepted = installed;
				Prefs.setAccepted(accepted);
			}
			// For example, installed and accepted 1.2 with server 1.3 shows the dialog; after "got
			// it" has stored 1.3, the same page shows nothing.
			if (Util.newer(server, accepted)) {
				// Newer version available
				log("Newer available");
				showVersions(versionActivity, installed, server);
			} else {
				log("Not showing notice");
			}
		}
	}

	private static String getInstalled(VersionActivity context) {
		// If the package lookup fails, "0" is returned, which converts to version 0.
		String s = "0";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			s = pinfo.versionName;
		} catch(PackageManager.NameNotFoundException ex) {
			// Ignore
		}
		return s;
	}

	/**
	 * Show a notice
	 * @param installed This version
	 * @param server Server version
	 */
	static void showVersions(final VersionActivity context, final String installed, final String server) {
		log("showNotice");

		context.runOnUiThread(new Runnable() {
			public void run() {
				String text = context.getString(R.string.new_version) +
						installed + context.getString(R.string.available) + server;
				// The same lock is taken by removeDialog, so creating the dialog and clearing it
				// on destroy do not interleave.
				synchronized (VersionActivity.dialogLock) {
					context.alertDialog = new AlertDialog.Builder(context)
							.setTitle(R.string.title)
							.setMessage(text)
							.setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									log("Closing dialog");
									context.removeDialog();
								}
							})
							.setNeutralButton(context.getString(R.string.gotit), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									log("stopNoticing");
									// Storing the server version as accepted stops this version
									// from being reported again, while a later, higher one still
									// is.
									Prefs.setAccepted(server);
									log("Closing dialog");
									context.removeDialog();
								}
							})
							.setNegativeButton(context.getString(R.string.webpage), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									log("Go to web page");
									String url = "http://www.appmaker.example/Android";
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									context.startActivity(i);
									log("Closing dialog");
									context.removeDialog();
								}
							})
                			.create();
				}
				context.alertDialog.show();
			}
		});
	}
}
