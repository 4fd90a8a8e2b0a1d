/*
 * Tests the floating widget: the button that adds or removes an OverlayView through the window
 * manager, the dialogs that refuse it, and sizing through the seek bar with the size saved to
 * propFile.prop. It also covers the pie and digit kinds, checked by drawing them on a recording
 * canvas, telling a drag from a tap, and asking for the overlay permission once. Most tests first
 * call android8 so that SDK 26 and the overlay permission hold before start(). Helpers find the
 * overlay by scanning the views the shadow window manager holds.
 */
package dk.torlatra.ampere;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AmpereRun {

   /**
    * Returns null when no overlay has been added, which lets tests assert that it is hidden.
    */
   private OverlayView overlay() {
      ShadowWindowManagerImpl wm = Shadow.extract(ampere.getWindowManager());
      for (View view : wm.getViews()) {
         if (view instanceof OverlayView) {
            return (OverlayView) view;
         }
      }
      return null;
   }

   /**
    * Needs the overlay to be shown, since overlay() returns null otherwise.
    */
   private WindowManager.LayoutParams window() {
      return (WindowManager.LayoutParams) overlay().getLayoutParams();
   }

   /**
    * idle() runs whatever the click posted to the main looper.
    */
   private void toggleWidget() {
      ampere.findViewById(R.id.bt_widget).performClick();
      idle();
   }

   /** Draws the view on a canvas that records what is drawn. */
   private static List<Object> draw(View view) {
      // Only the Rect form of drawBitmap, drawArc and drawText are recorded, as the bitmap, the
      // paint colour and the string; other draw calls reach the real 400 x 400 bitmap and are not
      // listed.
      final List<Object> drawn = new ArrayList<>();
      Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
         @Override
         public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            drawn.add(bitmap);
         }

         @Override
         public void drawArc(float l, float t, float r, float b, float start, float sweep, boolean center, Paint paint) {
            drawn.add(paint.getColor());
         }

         @Override
         public void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
         }
      };
      view.draw(canvas);
      return drawn;
   }

   /** The widget button adds the overlay window, which keeps the probe going, and removes it. */
   @Test
   public void widgetButtonShowsAndHidesOverlay() throws Exception {
      android8(true);
      start();
      toggleWidget();
      assertNotNull(overlay());
      // With the widget shown, the seek bar appears and the text line asks for a size.
      assertEquals(View.VISIBLE, ampere.findViewById(R.id.seekBar).getVisibility());
      assertEquals(ampere.getString(R.string.widgetSize), ((TextView) ampere.findViewById(R.id.textLine)).getText().toString());
      controller.pause();
      // Paused with the widget up, one notification shows that the probe keeps polling.
      run(200);
      assertEquals(1, notifications().size());
      controller.resume();
      toggleWidget();
      assertNull(overlay());
      assertEquals(View.INVISIBLE, ampere.findViewById(R.id.seekBar).getVisibility());
   }

   /** Without Android 6.0-8.0 or without the permission the widget button explains why. */
   @Test
   public void widgetRefusedWithReason() throws Exception {
      // At the runner's own SDK level, which android8 has not changed, the button gives the
      // oldAndroid reason.
      start();
      toggleWidget();
      assertNotNull(dialogWith(R.string.oldAndroid));
      // SDK 26 but without the permission, the noPermission reason is shown instead.
      android8(false);
      toggleWidget();
      assertNotNull(dialogWith(R.string.noPermission));
      assertNull(overlay());
   }

   /** The seek bar resizes the widget, and the size is kept in propFile.prop on destroy. */
   @Test
   public void seekBarResizesWidget() throws Exception {
      android8(true);
      start();
      toggleWidget();
      ((SeekBar) ampere.findViewById(R.id.seekBar)).setProgress(40);
      // Progress 40 gives 130 + 40 * 5 = 330 px, and the window stays square.
      assertEquals(130 + 40 * 5, window().width);
      assertEquals(130 + 40 * 5, window().height);
      // The size is written out on destroy; Properties reads it back as the text "40".
      controller.pause().stop().destroy();
      Properties props = new Properties();
      try (FileInputStream in = new FileInputStream(new File(ampere.getFilesDir(), "propFile.prop"))) {
         props.load(in);
      }
      assertEquals("40", props.getProperty("SizeBarKey"));
   }

   /**
    * The widget is a pie meter, red for charging and green for discharging, with the average
    * text when that is on, or a digit display of A.dd in the same colours.
    */
   @Test
   public void widgetTypeAndAverage() throws Exception {
      android8(true);
      // A positive current counts as charging, hence the red arc.
      setCurrentNow(500000);
      start();
      toggleWidget();
      run(300);
      View meter = overlay().findViewById(R.id.meterViewOverlay);
      List<Object> drawn = draw(meter);
      assertTrue(drawn.contains(Color.RED));
      assertFalse(drawn.contains(MeterView.averageText));
      // Average display on; the next draw already includes the text.
      Ampere.getPrefs().edit().putBoolean(dk.torlatra.ampere.preferences.Settings.key_average, true).apply();
      assertTrue(draw(meter).contains(MeterView.averageText));

      // Switching to the digit display leaves the pie view drawing nothing.
      Ampere.getPrefs().edit().putBoolean(dk.torlatra.ampere.preferences.Settings.key_text_widget, true).apply();
      run(300);
      assertTrue(draw(meter).isEmpty());
      ((SeekBar) ampere.findViewById(R.id.seekBar)).setProgress(40);
      // The digit display ignores the seek bar and takes Segment's fixed width and digit height.
      assertEquals((int) Segment.dispWidth, window().width);
      assertEquals((int) Segment.digitHeight, window().height);
      View segment = overlay().findViewById(R.id.segmentViewOverlay);
      // 500000 µA reads 0.50 A as red digits 0, point, 5, 0.
      assertEquals(List.of(BitMaps.r0, BitMaps.rp, BitMaps.r5, BitMaps.r0), draw(segment));
      setCurrentNow(-1234000);
      run(300);
      // -1234000 µA is discharging and reads 1.23 in green; the third decimal is not shown.
      assertEquals(List.of(BitMaps.g1, BitMaps.gp, BitMaps.g2, BitMaps.g3), draw(segment));
   }

   /**
    * The widget takes the press; dragging moves it, a short tap opens Ampere, and the place is
    * kept on hide.
    */
   @Test
   public void dragAndTap() throws Exception {
      android8(true);
      start();
      toggleWidget();
      // Clears the starts so far, so that only a start caused by a tap is seen below.
      shadowOf(ampere).clearNextStartedActivities();
      int x = window().x;
      int y = window().y;
      // True from ACTION_DOWN shows that the widget takes the press.
      assertTrue(overlay().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
      // Moving from (10, 10) to (60, 40) is a shift of 50 in x and 30 in y, as checked on the
      // window below.
      overlay().dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 60, 40, 0));
      overlay().dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 60, 40, 0));
      assertEquals(x + 50, window().x);
      assertEquals(y + 30, window().y);
      assertNull(shadowOf(ampere).getNextStartedActivity());
      // Down and up 50 ms apart at one spot make a tap, which opens Ampere.
      overlay().dispatchTouchEvent(MotionEvent.obtain(2000, 2000, MotionEvent.ACTION_DOWN, 60, 40, 0));
      overlay().dispatchTouchEvent(MotionEvent.obtain(2000, 2050, MotionEvent.ACTION_UP, 60, 40, 0));
      Intent open = shadowOf(ampere).getNextStartedActivity();
      assertEquals(Ampere.class.getName(), open.getComponent().getClassName());
      // Hiding and showing again must keep the dragged place.
      toggleWidget();
      toggleWidget();
      assertEquals(x + 50, window().x);
      assertEquals(y + 30, window().y);
   }

   /** On Android 6.0-8.0 without the permission, the first start asks for it. */
   @Test
   public void overlayPermissionAskedOnce() throws Exception {
      // Without the permission, the first start shows the message dialog asking for it.
      android8(false);
      start();
      AlertDialog ask = dialogWith(R.string.message);
      ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      idle();
      Intent intent = shadowOf(ampere).getNextStartedActivity();
      assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
      // The settings screen is opened for this app's package URI.
      assertEquals("package:dk.torlatra.ampere", intent.getDataString());
      controller.pause().resume();
      idle();
      // dialogWith gives the last matching dialog, so no new request is showing after resume.
      assertFalse(dialogWith(R.string.message).isShowing());
   }
}
