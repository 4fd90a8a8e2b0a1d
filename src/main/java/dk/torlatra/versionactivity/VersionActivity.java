/*
 * Base activity that sets up the version check. attachBaseContext opens Prefs and creates the
 * VersionChecker, which may start a download before onCreate runs. Downloaded pages come back to
 * received and reach the checker only when longer than ten lines. alertDialog holds the version
 * dialog built by HomePage, dialogLock serializes its creation and removal, and showNotice
 * replaces the content view with the disabled message.
 */
package dk.torlatra.versionactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class VersionActivity extends Activity implements ServerReceiver {

	/**
	 * The lock is static, so it is shared by every instance.
	 */
	final static Object dialogLock = new Object();

	/**
	 * The notice dialog
	 * NULL if no such dialog
	 */
	AlertDialog alertDialog;

	VersionChecker versionChecker;

	public static void log(String s) {
		Logging.log(s);
	}

	protected static void log(String s, Throwable t) {
		Logging.log(s, t);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		Prefs.init(newBase);

		// Prefs is initialised first because the checker's constructor reads it immediately.
		versionChecker = new VersionChecker(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getDanishAppName());
	}

	/**
	 * Name of this app, also used to find its line on the server
	 */
	protected abstract String getDanishAppName();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeDialog();
	}

	void removeDialog() {
		synchronized (dialogLock) {
			if( alertDialog!=null ) {
				alertDialog.dismiss();
				alertDialog = null;
			}
		}
	}

	public void received(ArrayList<String> page) {
		// Page may NOT be sufficient if server is down
		if( page!=null && page.size()>10) {
			versionChecker.received(page);
		}
	}

	/**
	 * Show the disabling text
	 * @param disabledText
	 */
	void showNotice(final String disabledText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This replaces whatever layout is showing; the notice layout must contain the
				// notice, link and goodbye views.
				setContentView(R.layout.notice);

				// Insert text
				TextView textView = (TextView)findViewById(R.id.notice);
				textView.setText(Html.fromHtml(disabledText));
				// The scrolling movement method lets a long notice scroll inside the text view.
				textView.setMovementMethod(new ScrollingMovementMethod());

				TextView linkView = (TextView) findViewById(R.id.link);
				linkView.setText(Html.fromHtml("My apps are available here:<br><a href=\"www.appmaker.example/Android\">www.appmaker.example/Android</a>"));

				TextView goodbyeView = (TextView) findViewById(R.id.goodbye);
				goodbyeView.setText("Again sorry for this\n\nAlex");
			}
		});
	}



}
