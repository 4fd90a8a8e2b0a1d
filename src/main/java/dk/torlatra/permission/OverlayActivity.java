/*
 * Tracks whether the app may draw over other apps and keeps the last seen state in private
 * preferences, so the user is asked only while no state has been stored. onCreate opens the
 * preference file. Each onResume compares the live permission with the stored value and writes any
 * change through permissionChanged. Subclasses supply the dialog's title, message, button labels
 * and icon through the abstract resource-id getters, and the dialog's yes button opens the system
 * overlay settings screen.
 */
package dk.torlatra.permission;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

public abstract class OverlayActivity extends PermissionActivity {

	private static final String KEY = "Overlay";

	/**
	 * NOT_ASKED is only the default for a missing key, and this class never writes it, so once any
	 * state is stored the dialog is not offered again until the preferences are cleared.
	 */
	private static final int NOT_ASKED=-1;
	private static final int NO_PERMISSION=0;
	private static final int PERMITTED=1;

	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("dk.torlatra.permission.overlay", MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int value = prefs.getInt(KEY, NOT_ASKED);
		if( canDrawOverlays() ) {
		    if( value != PERMITTED ) {
                permissionChanged(PERMITTED);
            }
        } else {
		    // A stored NO_PERMISSION has no case, so it is left as it is and the user is not asked
		    // again.
		    switch(value) {
                case NOT_ASKED:
		            if( buildVersionMtoO() ) {
                        ask();
                    }
                    // This is stored straight after ask() posts the dialog, before the user
                    // answers. A later grant is picked up on a following resume by the
                    // canDrawOverlays branch.
                    permissionChanged(NO_PERMISSION);
                    break;
                case PERMITTED:
                    permissionChanged(NO_PERMISSION);
                    break;
            }
        }
	}

	protected void permissionChanged(int state) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(KEY, state);
        ed.apply();
    }

	@TargetApi(Build.VERSION_CODES.M)
	protected boolean canDrawOverlays() {
		// This is false on every level outside M through O, so on those levels onResume stores
		// NO_PERMISSION without asking.
		return buildVersionMtoO()  && Settings.canDrawOverlays(this);
	}

	protected boolean buildVersionMtoO() {
		// Both ends are inclusive, so M and O themselves count.
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && Build.VERSION.SDK_INT<=Build.VERSION_CODES.O;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void ask() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Any exception while building or showing the dialog is dropped; the state
					// written in onResume stays NO_PERMISSION, so no second attempt follows.
					new AlertDialog.Builder(OverlayActivity.this)
							.setTitle(getString(getTitleId()))
							.setMessage(getString(getMessageId()))
							.setIcon(getWarningIconId())
							.setNegativeButton(getNoId(), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface di, int i) {
									di.dismiss();
								}
							})
							.setPositiveButton(getYesId(), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface di, int i) {
										// The package URI points the settings screen at this app's
										// own entry.
										Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
												Uri.parse("package:" + getPackageName()));
										startActivity(intent);
									di.dismiss();
								}
							})
							.show();
				} catch(Exception ex) {
					// Dialog could not be shown, ignore
				}
			}
		});


	}


	/**
	 * The five getters return resource ids for the dialog's title, message, buttons and icon.
	 */
	protected abstract int getTitleId();

	protected abstract int getMessageId();

	protected abstract int getNoId();

	protected abstract int getYesId();

	protected abstract int getWarningIconId();


}
