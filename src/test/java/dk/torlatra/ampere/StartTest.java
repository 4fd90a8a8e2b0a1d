package dk.torlatra.ampere;

import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AmpereRun {

   /** J1: the launcher starts the meter screen. */
   @Test
   public void launcherShowsMeterScreen() throws Exception {
      start();
      assertEquals("Ampere", ampere.getTitle().toString());
      MeterView meter = ampere.findViewById(R.id.meterView);
      assertSame(BitMaps.meter_0_5, ((android.graphics.drawable.BitmapDrawable) meter.getDrawable()).getBitmap());
      assertEquals(1000, ((ProgressBar) ampere.findViewById(R.id.charge_bar)).getMax());
      assertEquals(View.INVISIBLE, ampere.findViewById(R.id.seekBar).getVisibility());
      assertTrue(ampere.findViewById(R.id.bt_widget).isShown());
      assertTrue(ampere.findViewById(R.id.bt_increase).isEnabled());
      assertFalse(ampere.findViewById(R.id.bt_decrease).isEnabled());
   }
}
