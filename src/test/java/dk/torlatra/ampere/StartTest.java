/*
 * Checks what a launcher start leaves on screen, that every generated resource constant resolves
 * to the resource of its own type and name, and that refusing one requested permission brings up a
 * dialog with the reason.
 */
package dk.torlatra.ampere;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AmpereRun {

   /** The launcher starts the meter screen. */
   @Test
   public void launcherShowsMeterScreen() throws Exception {
      start();
      assertEquals("Ampere", ampere.getTitle().toString());
      MeterView meter = ampere.findViewById(R.id.meterView);
      assertSame(BitMaps.meter_0_5, ((android.graphics.drawable.BitmapDrawable) meter.getDrawable()).getBitmap());
      // The charge bar counts tenths of a percent, 0 to 1000.
      assertEquals(1000, ((ProgressBar) ampere.findViewById(R.id.charge_bar)).getMax());
      // The size seek bar stays hidden until the widget is shown.
      assertEquals(View.INVISIBLE, ampere.findViewById(R.id.seekBar).getVisibility());
      assertTrue(ampere.findViewById(R.id.bt_widget).isShown());
      assertTrue(ampere.findViewById(R.id.bt_increase).isEnabled());
      // Start() sets the 0.5 A scale, the lowest, so only increase is enabled.
      assertFalse(ampere.findViewById(R.id.bt_decrease).isEnabled());
   }

   /** Every constant of the three R classes names the app's resource of that name and type. */
   @Test
   public void rClassesMatchResources() throws Exception {
      Resources resources = RuntimeEnvironment.getApplication().getResources();
      // The app's R class and two library packages' R classes, each checked the same way.
      for (Class<?> r : new Class<?>[]{R.class, dk.torlatra.permission.R.class, dk.torlatra.versionactivity.R.class}) {
         // One nested class per resource type, such as string or drawable.
         for (Class<?> type : r.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
               int id = field.getInt(null);
               // Compares "type/name" from the constant with what the resources report for its id;
               // field.toString() names the failing constant.
               assertEquals(field.toString(), type.getSimpleName() + "/" + field.getName(),
                     resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id));
            }
         }
      }
   }

   /** INTERNET and ACCESS_WIFI_STATE are asked for, and a refusal shows its reason. */
   @Test
   public void refusedPermissionShowsReason() throws Exception {
      start();
      ShadowActivity.PermissionsRequest request = shadowOf(ampere).getLastRequestedPermission();
      assertEquals(Arrays.asList("android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE"),
            Arrays.asList(request.requestedPermissions));
      // 0 is PERMISSION_GRANTED for INTERNET and -1 is PERMISSION_DENIED for ACCESS_WIFI_STATE, so
      // only the Wi-Fi reason is expected.
      ampere.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
      idle();
      AlertDialog refusal = dialogWith(R.string.wifiState);
      assertEquals(ampere.getString(R.string.permissionTitle), shadowOf(refusal).getTitle());
      // The dialog's single close button sits in the positive slot.
      assertEquals(ampere.getString(R.string.close), refusal.getButton(AlertDialog.BUTTON_POSITIVE).getText());
   }
}
