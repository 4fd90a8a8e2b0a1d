package dk.torlatra.ampere;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeterTest extends AmpereRun {

   private MeterView meter() {
      return ampere.findViewById(R.id.meterView);
   }

   /**
    * The probe's readings reach the meter, with the notification up while it polls, also when
    * Ampere is left and opened again at once.
    */
   @Test
   public void probeDrivesMeterWhilePolling() throws Exception {
      setCurrentNow(-250000);
      start();
      run(300);
      // -250000 µA is 250 mA; on the 0.5 A scale the needle is at 180 + 250 * 180 / 1330 * 2 ≈
      // 247.67 degrees.
      assertEquals(180 + 250 * 180f / 1330 * 2, meter().getPointerRotation(), 0.01);
      assertTrue(MeterView.averageText.matches("-?\\d+\\.\\d\\d A"));
      assertEquals(ampere.getString(R.string.overlay_present), shadowOf(notifications().get(0)).getContentTitle());
      controller.pause();
      // Once the poller has stopped after the pause, the notification is gone.
      run(300);
      assertTrue(notifications().isEmpty());
      // left and opened again before the old poller has ended
      setCurrentNow(-500000);
      // Resumed, paused and resumed with no idle in between, so the old poller may still be
      // running when the new one starts.
      controller.resume().pause().resume();
      float rotation = 180 + 500 * 180f / 1330 * 2;
      // The new reading takes a varying time to reach the needle, so this waits for it rather than
      // sleeping a fixed time.
      runUntil(() -> Math.abs(meter().getPointerRotation() - rotation) < 0.5);
      assertEquals(rotation, meter().getPointerRotation(), 0.5);
      assertFalse(notifications().isEmpty());
   }

   /** 50 zero readings in a row tell that the meter does not work. */
   @Test
   public void zeroReadingsShowNotWorking() throws Exception {
      setCurrentNow(0);
      start();
      // The dialog only comes after enough zero readings, so this waits for it.
      runUntil(() -> dialogWith(R.string.notWorking) != null);
      AlertDialog dialog = dialogWith(R.string.notWorking);
      // This dialog has close on the positive button, unlike Alert, which puts close on the
      // negative one.
      assertEquals(ampere.getString(R.string.close), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
   }

   /** The battery broadcast sets the charge bar, its colour running from red through yellow to green. */
   @Test
   public void batteryBroadcastSetsChargeBar() throws Exception {
      start();
      int[] levels = {15, 0, 25, 50};
      // 30 % gives orange, 0 % red, 50 % yellow and 100 % green.
      int[] colours = {0xFFFF9900, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00};
      for (int i = 0; i < levels.length; i++) {
         sendBattery(levels[i], 50);
         // The bar runs to 1000, so level 15 of 50 gives 15 * 20 = 300.
         assertEquals(levels[i] * 20, ((ProgressBar) ampere.findViewById(R.id.charge_bar)).getProgress());
         assertArrayEquals(new int[]{colours[i], colours[i]}, Ampere.charge.getColors());
      }
   }

   /**
    * The range buttons step 0.5, 1, 2 and 5 A, change the dial and stop at the ends; the
    * needle is held at the end of the dial for a larger current.
    */
   @Test
   public void rangeButtonsStepThroughScales() throws Exception {
      setCurrentNow(-2000000);
      start();
      run(200);
      // 2 A is beyond the 0.5 A scale, so the needle is held at 500 mA: 180 + 500 * 180 / 1330 * 2
      // ≈ 315.34 degrees.
      assertEquals(180 + 500 * 180f / 1330 * 2, meter().getPointerRotation(), 0.01);
      int[] scales = {Ampere._1A, Ampere._2A, Ampere._5A};
      android.graphics.Bitmap[] dials = {BitMaps.meter_1_0, BitMaps.meter_2_0, BitMaps.meter_5_0};
      for (int i = 0; i < scales.length; i++) {
         ampere.findViewById(R.id.bt_increase).performClick();
         assertEquals(scales[i], Ampere.scale);
         assertSame(dials[i], ((BitmapDrawable) meter().getDrawable()).getBitmap());
      }
      // At 5 A the increase button is off.
      assertFalse(ampere.findViewById(R.id.bt_increase).isEnabled());
      // On the 5 A scale the current is divided by 10: 180 + 2000 * 180 / 1330 / 10 * 2 ≈ 234.14
      // degrees.
      assertEquals(180 + 2000 * 180f / 1330 / 10 * 2, meter().getPointerRotation(), 0.01);
      for (int i = 0; i < 3; i++) {
         ampere.findViewById(R.id.bt_decrease).performClick();
      }
      assertEquals(Ampere._500mA, Ampere.scale);
      assertSame(BitMaps.meter_0_5, ((BitmapDrawable) meter().getDrawable()).getBitmap());
      assertFalse(ampere.findViewById(R.id.bt_decrease).isEnabled());
      assertTrue(ampere.findViewById(R.id.bt_increase).isEnabled());
   }
}
