/*
 * Decodes every meter, pointer, overlay and digit image from resources into static fields, so
 * other classes can read them without a Context. Constructing a BitMaps object is what fills them,
 * and Ampere does this in attachBaseContext. All decodes share one options object. On 24 December
 * the four overlay fields point to a single holiday image instead of four range images.
 */
package dk.torlatra.ampere;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Calendar;
import java.util.Date;

class BitMaps {
   static Bitmap meter_0_5, meter_1_0, meter_2_0, meter_5_0, pointer;
   static Bitmap overlay_0_5, overlay_1_0, overlay_2_0, overlay_5_0;
   static Bitmap r0, r1, r2, r3, r4;
   static Bitmap r5, r6, r7, r8, r9, rp;
   static Bitmap g0, g1, g2, g3, g4;
   static Bitmap g5, g6, g7, g8, g9, gp;

   /**
    * Uses a calendar in the device's default time zone and checks only month and day, so it is
    * true for all of 24 December in any year.
    */
   public static boolean isChristmas() {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date());
      return (calendar.get(Calendar.MONTH) == Calendar.DECEMBER && calendar.get(Calendar.DAY_OF_MONTH) == 24);
   }

   /**
    * Shared by every decode; the constructor sets its fields before the first call.
    */
   private static final BitmapFactory.Options opts = new BitmapFactory.Options();

   BitMaps(Context context) {
      // RGB_565 stores 16 bits per pixel with no alpha, half the memory of ARGB_8888; inScaled
      // false keeps each resource at its pixel size without density scaling, so heights such as
      // overlay_0_5's match the files.
      opts.inPreferredConfig = Bitmap.Config.RGB_565;
      opts.inScaled = false;

      meter_0_5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.meter, opts);
      meter_1_0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.meter_1a, opts);
      meter_2_0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.meter_2a, opts);
      meter_5_0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.meter_5a, opts);
      pointer = BitmapFactory.decodeResource(context.getResources(), R.drawable.pointer, opts);
      // Here all four overlay fields share one bitmap, so every range shows the same image, and
      // its height is what Ampere passes to Prefs.
      if (BitMaps.isChristmas()) {
         overlay_0_5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.santa, opts);
         overlay_1_0 = overlay_0_5;
         overlay_2_0 = overlay_0_5;
         overlay_5_0 = overlay_0_5;
      } else {
         overlay_0_5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay_0_5, opts);
         overlay_1_0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay_1_0, opts);
         overlay_2_0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay_2_0, opts);
         overlay_5_0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay_5_0, opts);
      }
      // Two digit sets of ten images each, plus one extra image per set, loaded the same way.
      rp = BitmapFactory.decodeResource(context.getResources(), R.drawable.rp, opts);
      r0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.r0, opts);
      r1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.r1, opts);
      r2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.r2, opts);
      r3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.r3, opts);
      r4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.r4, opts);
      r5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.r5, opts);
      r6 = BitmapFactory.decodeResource(context.getResources(), R.drawable.r6, opts);
      r7 = BitmapFactory.decodeResource(context.getResources(), R.drawable.r7, opts);
      r8 = BitmapFactory.decodeResource(context.getResources(), R.drawable.r8, opts);
      r9 = BitmapFactory.decodeResource(context.getResources(), R.drawable.r9, opts);
      gp = BitmapFactory.decodeResource(context.getResources(), R.drawable.gp, opts);
      g0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.g0, opts);
      g1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.g1, opts);
      g2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.g2, opts);
      g3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.g3, opts);
      g4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.g4, opts);
      g5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.g5, opts);
      g6 = BitmapFactory.decodeResource(context.getResources(), R.drawable.g6, opts);
      g7 = BitmapFactory.decodeResource(context.getResources(), R.drawable.g7, opts);
      g8 = BitmapFactory.decodeResource(context.getResources(), R.drawable.g8, opts);
      g9 = BitmapFactory.decodeResource(context.getResources(), R.drawable.g9, opts);
   }
}
