/*
 * Shows the app's preference screen and exposes the stored settings to the rest of the app through
 * static getters. The fragment puts the SharedPreferences into a static field when its view is
 * created, so until then the getters answer false, an empty string or the default port. When the
 * view appears, every stored key passes through update without notifying Manager; later changes
 * arrive through onSharedPreferenceChanged and do notify it. update dispatches by key, refreshes
 * the summary line, enables or disables the remote options, and deletes any stored key it does not
 * know.
 */
package dk.torlatra.ampere.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.View;

import dk.torlatra.ampere.Ampere;
import dk.torlatra.ampere.Manager;
import dk.torlatra.ampere.OverlayView;
import dk.torlatra.ampere.R;

import java.util.Map;

public class Settings extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * These keys are shared by the preferences XML, the getters and update; update deletes any
     * stored key outside this set.
     */
    public static final String key_text_widget = "key_text_widget", key_average = "key_average", key_receive = "key_receive", key_transmit = "key_transmit", key_remote_ip = "key_remote_ip", key_remote_hint = "key_remote_hint", key_port = "key_port";
    private static final int DEFAULT_PORT = 9786;
    /**
     * Static so the static getters work from anywhere, but it is null until a fragment's
     * onViewCreated runs.
     */
    private static SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        PreferenceCategory prefCat = (PreferenceCategory) findPreference("version");
        final Activity act = getActivity();
        try {
            PackageInfo pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            String version = pInfo.versionName;
            // The version category's title becomes the version string followed by the package's
            // versionName.
            prefCat.setTitle(getString(R.string.version) + " " + version);
            // The text widget and average options are disabled below API 23, and setSummary shows
            // the oldAndroid text for them too.
            if ( Build.VERSION.SDK_INT < 23 ) {
                findPreference(key_text_widget).setEnabled(false);
                findPreference(key_average).setEnabled(false);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setVisibility(View.INVISIBLE);
        prefs = Ampere.getPrefs();
        prefs.registerOnSharedPreferenceChangeListener(this);
        Map<String, ?> map = prefs.getAll();
        if ( map != null ) {
            for (String key : map.keySet()) {
                // Passing false means filling in summaries at startup is not reported to Manager
                // as a change.
                update(key, false);
            }
        }
    }

    public static boolean isTextWidget() {
        return getBool(key_text_widget);
    }
    public static boolean showAverage() {
        return getBool(key_average);
    }
    public static boolean receiveMeasurements() {
        return getBool(key_receive);
    }
    public static boolean transmitMeasurements() {
        return getBool(key_transmit);
    }
    public static String getIp() {
        return getText(key_remote_ip);
    }
    /**
     * The stored flag means the hint was skipped, so the hint shows until skipRemoteHint writes
     * true.
     */
    public static boolean showRemoteHint() {
        return !getBool(key_remote_hint);
    }
    public static void skipRemoteHint() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key_remote_hint, true);
        editor.apply();
    }
    public static int getPort(){
        int result = DEFAULT_PORT;
        try {
            // Unset or non-numeric text, such as "" from getText when prefs is null, throws
            // NumberFormatException and leaves DEFAULT_PORT.
            result = Integer.parseInt(getText(key_port));
        } catch ( Exception e ){
        }
        return result;
    }


    /**
     * Keys with an empty branch still get their summary refreshed and, when tellManager is true,
     * reach Manager.settingChange. The hint key returns without either step, and unknown keys are
     * removed from storage.
     */
    public void update(String key, boolean tellManager) {
        if ( key_text_widget.equals(key) ) {
            OverlayView.viewChanged();
        }
        else if ( key_average.equals(key) ) {
        }
        else if ( key_receive.equals(key) ) {
            handleRemote();
        }
        else if ( key_transmit.equals(key) ) {
            handleRemote();
            Ampere.updateTitle();
        }
        else if ( key_remote_ip.equals(key) || key_port.equals(key) ) {
        }
        else if ( key_remote_hint.equals(key) ) {
            return;
        }
        else {
            cleanUp(key);
            return;
        }
        setSummary(key);
        if ( tellManager ) {
            Manager.settingChange(key);
        }
    }
    private void handleRemote() {
        Preference pTx = findPreference(key_transmit),
                pRx = findPreference(key_receive),
                pIp = findPreference(key_remote_ip),
                pPort = findPreference(key_port);
        // If the screen lacks any of these preferences, the method does nothing.
        if ( pTx == null || pRx == null || pIp == null || pPort == null ) return;

        boolean receive = prefs.getBoolean(key_receive, false), transmit = prefs.getBoolean(key_transmit, false);
        // Receive and transmit exclude each other, because turning one on disables the other's
        // switch. The IP applies only to transmitting, while the port is used by both.
        pTx.setEnabled(!receive);
        pRx.setEnabled(!transmit);
        pIp.setEnabled(transmit);
        pPort.setEnabled(transmit || receive);
        // Ampere.showNoData is called whenever receive is on, and hideNoData otherwise.
        if ( receive ) {
            Ampere.showNoData();
        } else {
            Ampere.hideNoData();
        }
    }

    private void setSummary(String key) {
        String summary;
        Preference p = findPreference(key);
        if (p != null) {
            if ( key_text_widget.equals(key) ) {
                int id;
                if ( isTextWidget() ) {
                    id = R.string.widgetSummaryTrue;
                } else {
                    id = R.string.widgetSummaryFalse;
                }
                // Below API 23 the oldAndroid text replaces either summary.
                if ( Build.VERSION.SDK_INT < 23 ) {
                    id = R.string.oldAndroid;
                }
                summary = getString(id);
            }
            else if ( key_average.equals(key) ) {
                int id;
                if ( showAverage() ) {
                    id = R.string.averageSummaryTrue;
                } else {
                    id = R.string.averageSummaryFalse;
                }
                if ( Build.VERSION.SDK_INT < 23 ) {
                    id = R.string.oldAndroid;
                }
                summary = getString(id);

            }
            else if ( key_receive.equals(key) ) {
                if ( receiveMeasurements() ) {
                    summary = getString(R.string.fromRemoteTrue) + Ampere.getLocalIpAddress();
                } else {
                    summary = getString(R.string.fromRemoteFalse);
                }
            }
            else if ( key_transmit.equals(key) ) {
                summary = getString(transmitMeasurements() ? R.string.remoteTrue : R.string.remoteFalse );
            }
            else if ( key_remote_ip.equals(key) ) {
                summary = prefs.getString(key_remote_ip,"192.168.43.185");
            }
            else if ( key_port.equals(key) ) {
                String newPort = prefs.getString(key_port,Integer.toString(DEFAULT_PORT));
                // Example: a stored "9786" shows as "9786", and a stored "5000" shows as "5000
                // (default = 9786)".
                if ( Integer.toString(DEFAULT_PORT).equals(newPort) ) {
                    summary = newPort;
                } else {
                    summary = newPort + " (default = " + Integer.toString(DEFAULT_PORT) + ")";
                }
            }
            else if ( key_remote_hint.equals(key) ) {
                return;
            }
            else {
                cleanUp(key);
                return;
            }
            p.setSummary(summary);
        }
    }

    private void cleanUp(String key) {
        // Removing a key fires onSharedPreferenceChanged again with that key.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Returns false when prefs is not yet set or the key is missing.
     */
    private static boolean getBool(String key) {
        return prefs != null && prefs.getBoolean(key, false);
    }

    private static String getText(String key) {
        return prefs == null? "" : prefs.getString(key,"");
    }

    @Override
    public boolean onPreferenceClick(Preference preference){
        // Returning false lets the default click handling proceed.
        return false;
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onViewCreated; the static prefs field stays set
        // afterwards.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        update(key, true);
    }
}
