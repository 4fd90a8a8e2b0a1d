/*
 * Launches Ampere on a simulated discharge of 350 mA with the battery at 80 of 100 and lets its
 * threads run for 3 s. It then prints the title, the text line, the meter's average and needle
 * angle, the charge and the message of each open dialog. Finally it renders the window in native
 * graphics mode and saves it as a PNG.
 */
package dk.torlatra.ampere;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: the launcher starts Ampere on a simulated
 * battery, lets it run a few seconds, prints what the screen shows and saves it as target/ampere.png.
 * Not a test; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAmpere extends AmpereRun {

   @Test
   public void run() throws Exception {
      System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
      setCurrentNow(-350000);
      start();
      sendBattery(80, 100);
      run(3000);
      System.out.println("title: " + ampere.getTitle());
      TextView textLine = ampere.findViewById(R.id.textLine);
      System.out.println("text line: " + (textLine.isShown() ? textLine.getText() : "(hidden)"));
      MeterView meter = ampere.findViewById(R.id.meterView);
      System.out.println("meter: " + MeterView.averageText + ", needle at " + meter.getPointerRotation() + " degrees");
      // battCharge is in tenths of a percent: 80 of 100 gives 800, printed as 80 % by integer
      // division.
      System.out.println("charge bar: " + Ampere.battCharge / 10 + " %");
      for (Dialog dialog : ShadowDialog.getShownDialogs()) {
         // Only dialogs still open are printed; the cast expects each one to be an AlertDialog.
         if (dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage());
         }
      }
      View screen = ampere.getWindow().getDecorView();
      // Sized to the decor view, which start() has already laid out.
      Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      // The callback is empty; idle() runs the copy posted to the main looper before the bitmap is
      // written.
      PixelCopy.request(ampere.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
      idle();
      // A relative path, so the target directory must exist under the working directory.
      try (FileOutputStream out = new FileOutputStream("target/ampere.png")) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("screen saved as target/ampere.png");
   }
}
