/*
 * Checks the subclass's required runtime permissions at creation and asks for all of them in one
 * request if any is missing. Below API 23, or when every one is already granted, it calls
 * permissionOk at once. The result comes back to onRequestPermissionsResult, which calls
 * permissionOk only if every grant succeeded. Otherwise it shows the error text of the first
 * refused permission and ends the process when that dialog is closed. reqPerms links the two
 * steps, because result indices are mapped back to it.
 */
package dk.torlatra.permission;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import dk.torlatra.versionactivity.VersionActivity;

import java.util.ArrayList;

public abstract class PermissionActivity extends VersionActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The request code ties the result callback to this request; results carrying any other code
     * are ignored.
     */
    private final static int PERMREQUEST = 8345544;
    /**
     * This is set only on API 23 and above and may stay null, in which case missingPermission
     * stays false and no request is made.
     */
    ArrayList<Perm> reqPerms;

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( Build.VERSION.SDK_INT<23 ) {
			// No permission stuff
			permissionOk();
		} else {
            boolean missingPermission = false;
            reqPerms = getRequiredPerms();
            if (reqPerms != null) {
                for (Perm p : reqPerms) {
                    if (ContextCompat.checkSelfPermission(this, p.perm) != PackageManager.PERMISSION_GRANTED) {
                        missingPermission = true;
                    }
                }
            }
            if (missingPermission) {
                // Every required permission is requested, not only the missing ones, so
                // grantResults index i matches reqPerms index i.
                String[] perms = new String[reqPerms.size()];
                for (int i = 0; i < perms.length; i++) {
                    perms[i] = reqPerms.get(i).perm;
                }
                requestPermissions(perms, PERMREQUEST);
            } else {
				permissionOk();
            }
        }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMREQUEST) {
            // An empty result array leads to neither permissionOk nor a dialog, so nothing further
            // happens.
            if(grantResults.length>=1) {
                // Anything besides all permissions granted, is an error
                boolean ok = true;
                int missingPermIndex = 0;
                // The loop stops at the first refusal. For example, results GRANTED, DENIED,
                // DENIED give index 1, so the second Perm's error text is shown.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        ok = false;
                        missingPermIndex = i;
                        break;
                    }
                }
                if (ok) {
					permissionOk();
                } else {
                    final String errorText = reqPerms.get(missingPermIndex).errorText;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                new AlertDialog.Builder(PermissionActivity.this)
                                        .setTitle(R.string.permissionTitle)
                                        .setMessage(errorText)
                                        .setIcon(R.drawable.warning_icon)
                                        .setPositiveButton(dk.torlatra.versionactivity.R.string.close, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Closing ends the activity and then the whole
                                                // process, so permissionOk is never reached after a
                                                // refusal.
                                                finish();
                                                System.exit(0);
                                            }
                                        })
                                        .show();
                            } catch (Exception ex) {
                                // Dialog could not be shown, ignore
                            }
                        }
                    });
                }
            }
            // Cancelling the permission does nothing..
        }
    }

	/**
	 * Subclass hook for work that needs the permissions; it is called either from onCreate or
	 * later from the permission result.
	 */
	public abstract void permissionOk();

	/**
	 * Get the permissions required by the app
	 * @return the required permissions, may be null
	 */
	protected abstract ArrayList<Perm> getRequiredPerms();

    /**
     * Pairs a permission name with the text shown if the user refuses it.
     */
    public static class Perm {
        public Perm(String perm, String errorText) {
            this.perm = perm;
            this.errorText = errorText;
        }

        public String perm;
        public String errorText;
    }
}
