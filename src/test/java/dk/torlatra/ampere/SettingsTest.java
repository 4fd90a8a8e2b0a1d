/*
 * Drives the settings screen, a Settings fragment in the activity's content frame, by editing the
 * app's shared preferences while Ampere runs. Each test checks that summaries, enabled states and
 * stored values follow the edits. It also checks that the remote hint dialog comes back on every
 * resume until its positive button is pressed.
 */
package dk.torlatra.ampere;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.view.View;

import dk.torlatra.ampere.preferences.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AmpereRun {

   /**
    * The fragment is looked up by its container id; the cast fails if another fragment sits there.
    */
   private Settings settings() {
      return (Settings) ampere.getFragmentManager().findFragmentById(android.R.id.content);
   }

   /**
    * Read at call time, so each assertion sees the summary as it stands after the latest edit.
    */
   private CharSequence summary(String key) {
      return settings().findPreference(key).getSummary();
   }

   /** The settings button shows the preferences over a hidden meter, Back brings the meter back. */
   @Test
   public void settingsButtonAndBack() throws Exception {
      start();
      View root = ampere.findViewById(R.id.root);
      ampere.findViewById(R.id.bt_settings).performClick();
      assertEquals(View.INVISIBLE, root.getVisibility());
      assertEquals(View.VISIBLE, settings().getView().getVisibility());
      assertEquals("Version 2.0", settings().findPreference("version").getTitle());
      Ampere.getPrefs().edit().putBoolean(Settings.key_average, true).apply();
      assertEquals(ampere.getString(R.string.averageSummaryTrue), summary(Settings.key_average));
      // With settings open, Back swaps the views back instead of finishing the activity.
      ampere.onBackPressed();
      assertEquals(View.VISIBLE, root.getVisibility());
      assertEquals(View.INVISIBLE, settings().getView().getVisibility());
      assertFalse(ampere.isFinishing());
   }

   /**
    * Summaries follow the stored values, receive and send exclude each other, a port that is no
    * number falls back to 9786, and keys the app does not know are removed.
    */
   @Test
   public void summariesAndRemoteRules() throws Exception {
      start();
      SharedPreferences prefs = Ampere.getPrefs();
      prefs.edit().putString(Settings.key_remote_ip, "127.0.0.1").apply();
      // "x9" is not a number: the summary shows the raw text with the default added, and getPort
      // gives 9786.
      prefs.edit().putString(Settings.key_port, "x9").apply();
      prefs.edit().putBoolean(Settings.key_transmit, true).apply();
      // A key unknown to the app; run(300) gives the app time to remove it.
      prefs.edit().putString("stray", "1").apply();
      run(300);
      assertEquals("127.0.0.1", summary(Settings.key_remote_ip));
      assertEquals("x9 (default = 9786)", summary(Settings.key_port));
      assertEquals(9786, Settings.getPort());
      assertEquals(ampere.getString(R.string.remoteTrue), summary(Settings.key_transmit));
      assertFalse(settings().findPreference(Settings.key_receive).isEnabled());
      assertFalse(prefs.contains("stray"));

      // Transmit goes off in the same edit as the port, before receive is turned on in the next,
      // since the two exclude each other.
      prefs.edit().putString(Settings.key_port, "9786").putBoolean(Settings.key_transmit, false).apply();
      prefs.edit().putBoolean(Settings.key_receive, true).apply();
      assertEquals("9786", summary(Settings.key_port));
      // The receive summary ends with the stored remote address.
      assertEquals(ampere.getString(R.string.fromRemoteTrue) + "127.0.0.1", summary(Settings.key_receive));
      Preference transmit = settings().findPreference(Settings.key_transmit);
      assertFalse(transmit.isEnabled());
      assertFalse(settings().findPreference(Settings.key_remote_ip).isEnabled());
      // Only the port stays editable while receiving.
      assertTrue(settings().findPreference(Settings.key_port).isEnabled());
   }

   /** The remote hint shows on every resume until it is understood. */
   @Test
   public void remoteHintUntilUnderstood() throws Exception {
      start();
      // After start the hint is the latest dialog.
      AlertDialog hint = (AlertDialog) ShadowAlertDialog.getLatestDialog();
      assertEquals(ampere.getString(R.string.remoteHint), org.robolectric.Shadows.shadowOf(hint).getMessage());
      // The negative button only dismisses, so the hint comes back after the next pause and
      // resume.
      hint.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      controller.pause().resume();
      idle();
      hint = (AlertDialog) ShadowAlertDialog.getLatestDialog();
      assertTrue(hint.isShowing());
      // The positive button calls Ampere.understood, after which showRemoteHint is false.
      hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      idle();
      assertFalse(Settings.showRemoteHint());
      // Counting the dialogs shown lets the next resume be checked for adding none.
      int shown = ShadowDialog.getShownDialogs().size();
      controller.pause().resume();
      idle();
      assertEquals(shown, ShadowDialog.getShownDialogs().size());
   }
}
