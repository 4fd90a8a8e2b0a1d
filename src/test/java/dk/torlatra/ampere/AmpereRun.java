package dk.torlatra.ampere;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts Ampere as the launcher does, in a process as fresh as a real one, and ends it with its
 * threads, so that the app's statics do not carry over to the next run. Its Wi-Fi address is
 * 127.0.0.1.
 */
public abstract class AmpereRun {
   protected ActivityController<? extends Activity> controller;
   protected Ampere ampere;
   private static final int SDK = Build.VERSION.SDK_INT;

   protected Ampere start() throws Exception {
      // Both Prefs classes keep prefs in a static field that would outlive the previous test, so
      // it is nulled before the launch.
      clearStatic(dk.torlatra.versionactivity.Prefs.class, "prefs");
      clearStatic(dk.torlatra.ampere.preferences.Settings.class, "prefs");
      // Every run starts on the 0.5 A scale, which the needle angles in the meter tests rely on.
      Prefs.putScale(Ampere._500mA);
      Context context = RuntimeEnvironment.getApplication();
      WifiInfo wifi = ShadowWifiInfo.newInstance();
      shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
      shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
      controller = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
      // Runs what setup posted to the main looper, such as the start dialogs, before the instance
      // is read.
      idle();
      ampere = Ampere.getInstance();
      return ampere;
   }

   /**
    * Starts the activity that the intent names, as Android does.
    */
   protected static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
      return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
            .asSubclass(Activity.class), intent).setup();
   }

   /**
    * The battery's broadcast of its level out of scale, handled by the app.
    */
   protected void sendBattery(int level, int scale) {
      ampere.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
      idle();
   }

   protected List<Notification> notifications() {
      return shadowOf((NotificationManager) ampere.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
   }

   protected static void setCurrentNow(int uA) {
      BatteryManager bm = (BatteryManager) RuntimeEnvironment.getApplication().getSystemService(Context.BATTERY_SERVICE);
      shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, uA);
   }

   /**
    * Android 8.0 as the host stand-in: Build.VERSION.SDK_INT 26, drawing over apps allowed or not.
    */
   protected static void android8(boolean canDrawOverlays) {
      // SDK_INT is a static final field, so it is set by reflection; end puts the real value back
      // after each test.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
      ShadowSettings.setCanDrawOverlays(canDrawOverlays);
   }

   /**
    * The last dialog shown with this message, or null.
    */
   protected static AlertDialog dialogWith(int messageId) {
      AlertDialog found = null;
      for (Dialog dialog : ShadowDialog.getShownDialogs()) {
         // The message is a CharSequence, so it is compared as a string. When several dialogs
         // match, the last one shown wins.
         if (dialog instanceof AlertDialog && RuntimeEnvironment.getApplication().getString(messageId)
               .equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
            found = (AlertDialog) dialog;
         }
      }
      return found;
   }

   protected static void idle() {
      ShadowLooper.idleMainLooper();
   }

   /**
    * Lets the app's threads run for a while, then runs what they posted to the main looper.
    */
   protected static void run(long millis) throws InterruptedException {
      Thread.sleep(millis);
      idle();
   }

   /**
    * Runs the app until the condition holds, at most 10 s.
    */
   protected static void runUntil(BooleanSupplier condition) throws InterruptedException {
      // 200 rounds of 50 ms make 10 s. When the time runs out it returns without failing, so
      // callers assert afterwards.
      for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
         run(50);
      }
   }

   @After
   public void end() throws Exception {
      // Lets the app's threads post their last work before anything is torn down.
      run(100);
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
      // A test may already have destroyed the activity, or never launched it; then only shutDown
      // and the joins are left.
      boolean alive = controller != null && !controller.get().isDestroyed();
      if (alive) {
         // Paused before shutDown, and stopped and destroyed only after it, so the app's pause
         // handling runs while the instance still exists.
         controller.pause();
      }
      if (Ampere.getInstance() != null) {
         Ampere.shutDown();
      }
      if (alive) {
         controller.stop().destroy();
      }
      // Every thread of a dk.torlatra class is joined for up to 6 s, so none runs on into the next
      // test.
      for (Thread thread : Thread.getAllStackTraces().keySet()) {
         if (thread.getClass().getName().startsWith("dk.torlatra")) {
            thread.join(6000);
         }
      }
      // Runs what those threads posted while they ended.
      idle();
   }

   /**
    * Sets the static field to null. A missing field or an instance field throws here.
    */
   private static void clearStatic(Class<?> type, String name) throws Exception {
      java.lang.reflect.Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, null);
   }
}
