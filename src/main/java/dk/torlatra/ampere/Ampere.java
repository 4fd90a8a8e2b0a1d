/*
 * Runs the main meter screen: attachBaseContext loads the bitmaps and creates the sender, then
 * onCreate builds the views, restores scale and size from a properties file, creates the current
 * probe and the network receiver, and listens for battery broadcasts. On resume and pause the
 * activity hands measurement routing to Manager, and on pause it saves size and scale. The live
 * activity is kept in a static field so the many static helpers can be called from other classes
 * and threads. Those helpers post UI work to a main-looper handler, and most of them do nothing
 * once shutDown has cleared that field.
 */
package dk.torlatra.ampere;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import dk.torlatra.ampere.currentprobe.CurrentListener;
import dk.torlatra.ampere.currentprobe.CurrentProbe;
import dk.torlatra.ampere.preferences.Settings;
import dk.torlatra.ampere.remote.Receiver;
import dk.torlatra.ampere.remote.Sender;
import dk.torlatra.permission.OverlayActivity;
import dk.torlatra.permission.PermissionActivity;

import java.io.File;
import java.util.ArrayList;

public class Ampere extends OverlayActivity implements SeekBar.OnSeekBarChangeListener, CurrentListener {
   /**
    * Range steps held in scale; increase and decrease move only between these four, and the button
    * enabling relies on them rising in this order so that scale < _5A and scale > _500mA mark the
    * two ends.
    */
   static final int _500mA = 1;
   static final int _1A = 2;
   static final int _2A = 4;
   static final int _5A = 10;

   /**
    * Latest seek bar progress, written by onProgressChanged and saved as the widget size in
    * onPause.
    */
   public static int sizeBarPosition;
   /**
    * Battery charge in thousandths (0 to 1000), as computed by batInfoReceiver.
    */
   public static int battCharge;

   /**
    * Current range, one of the four constants above; restored from Prefs in onCreate and saved in
    * onPause.
    */
   static int scale;
   /**
    * True while the overlay exists; set by showWidget, cleared by hideWidget, and read by Manager
    * to decide whether to attach an overlay listener.
    */
   static boolean isWidgetShown = false;
   static NotificationManager notificationManager;
   /**
    * Fill layer of the charge bar drawable whose colors setBattCharge replaces.
    */
   static GradientDrawable charge;

   /**
    * Set at the start of onCreate and cleared by shutDown; getInstance returns null before and
    * after.
    */
   private static Ampere instance;
   /**
    * Fixed id so removeNotification cancels the same notification setNotification posted, and a
    * second post replaces the first.
    */
   private static final int notifyId = 918273645;
   /**
    * Class name plus a trailing space, so updateTitle can append an IP directly.
    */
   private static String appName;
   private static final Point windowSize = new Point();
   /**
    * Bound to the main looper, so runOnUI works from any thread.
    */
   private static final Handler uiHandler = new Handler(Looper.getMainLooper());

   private Settings settings;
   private MeterView meterView;
   private ProgressBar chargeBar;
   private TextView textLine;
   private ImageButton btWidget;
   private ImageButton btIncrease;
   private ImageButton btDecrease;
   private SeekBar sizeBar;
   private Drawable widgetOnIcon;
   private Drawable widgetOffIcon;
   ViewGroup root;

   static Ampere getInstance() {
      return instance;
   }

   @Override
   protected String getDanishAppName() {
      return "Ampere";
   }

   @Override
   protected ArrayList<PermissionActivity.Perm> getRequiredPerms() {
      ArrayList<PermissionActivity.Perm> result = new ArrayList<>(2);
      result.add(new PermissionActivity.Perm("android.permission.INTERNET", getString(R.string.internet)));
      result.add(new PermissionActivity.Perm("android.permission.ACCESS_WIFI_STATE", getString(R.string.wifiState)));
      return result;
   }

   @Override
   public void attachBaseContext(Context context) {
      super.attachBaseContext(context);

      new BitMaps(context); // load bitmaps
      appName = getClass().getSimpleName() + " "; // present app name
      new Sender();
   }

   @TargetApi(23)
   protected void onCreate(Bundle savedInstanceState) {
      // Set before super.onCreate so anything run during the rest of creation, including the
      // drawable load at the end, can reach the activity through getInstance.
      instance = this;
      super.onCreate(savedInstanceState);

      settings = new Settings();
      // The settings fragment fills the content frame and the layout set next is added over it;
      // showSettings switches between them by visibility.
      getFragmentManager().beginTransaction().replace(android.R.id.content, settings).commit();
      setContentView(R.layout.ampere);

      root = (ViewGroup) findViewById(R.id.root);
      meterView = (MeterView) findViewById(R.id.meterView);

      textLine = (TextView) findViewById(R.id.textLine);
      textLine.setVisibility(View.INVISIBLE);
      textLine.setText(getString(R.string.no_data));

      btWidget = (ImageButton) findViewById(R.id.bt_widget);

      sizeBar = (SeekBar) findViewById(R.id.seekBar);
      sizeBar.setOnSeekBarChangeListener(this);

      btIncrease = (ImageButton) findViewById(R.id.bt_increase);
      btDecrease = (ImageButton) findViewById(R.id.bt_decrease);

      widgetOnIcon = ContextCompat.getDrawable(this, R.drawable.ic_launcher);
      widgetOffIcon = ContextCompat.getDrawable(this, R.drawable.stop_service);

      // preferences file
      File dir = getFilesDir();
      String dirName = dir.getAbsolutePath();
      if (!dir.exists() && !dir.mkdir()) ;
      String propFileName = dirName + "/propFile.prop";
      File propFile = new File(propFileName);

      // Display size is read into the shared static Point before Prefs.init, which is given half
      // its height negated.
      getWindowManager().getDefaultDisplay().getSize(windowSize);
      Prefs.init(propFile, -windowSize.y / 2, BitMaps.overlay_0_5.getHeight() / 100);
      scale = Prefs.getScale();
      // Buttons are disabled at the ends of the range, since increase at _5A and decrease at
      // _500mA leave scale unchanged.
      btIncrease.setEnabled(scale < _5A);
      btDecrease.setEnabled(scale > _500mA);
      meterView.scaleUpdated();

      // current probe
      BatteryManager bm = (BatteryManager) getSystemService(BATTERY_SERVICE);
      new CurrentProbe(bm);

      notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      new Receiver(getLocalIpAddress(), Settings.getPort());

      // register battery state listener
      registerReceiver(batInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      chargeBar = (ProgressBar) findViewById(R.id.charge_bar);
      LayerDrawable shape = (LayerDrawable) ContextCompat.getDrawable(Ampere.getInstance(), R.drawable.charge_bar);
      ScaleDrawable sd = (ScaleDrawable) shape.getDrawable(1); // 0=background, 1=bar
      charge = (GradientDrawable) sd.getDrawable();
   }

   @Override
   public void permissionOk() {
   }

   @Override // PAUSE_STOP
   public void onPause() {
      super.onPause();
      Manager.ampereStop();
      Prefs.putSize(sizeBarPosition);
      Prefs.putScale(scale);
   }

   @Override //START_RESUME
   public void onResume() {
      // Restoring the seek bar position fires onProgressChanged when the value differs, which
      // updates sizeBarPosition and the overlay size.
      super.onResume();
      Manager.ampereStart(this);
      sizeBar.setProgress(Prefs.getSize());
      update();
      // The remote hint dialog appears on each resume until understood records that it was seen.
      if (Settings.showRemoteHint()) {
         Alert.confirm(R.string.remoteHint);
      }
   }

   public static void understood() {
      Settings.skipRemoteHint();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Writes the stored preferences once more, then drops the battery receiver registered in
      // onCreate.
      Prefs.savePrefs();
      unregisterReceiver(batInfoReceiver);
   }

   /*
   * listen for back key press
   * */
   @Override
   public void onBackPressed() {
      // root is hidden only while settings are shown, so back first returns to the meter and only
      // a second press leaves.
      if (root.getVisibility() == View.VISIBLE) {
         super.onBackPressed();
      } else {
         showSettings(false);
      }
   }

   protected void permissionChanged(int perm) {
      super.permissionChanged(perm);
      update();
   }

   /*
   * listen for settings press
   * */
   public void showSettings(View view) {
      showSettings(true);
   }

   private void showSettings(boolean showIt) {
      // The fragment view can be null before it is created, in which case only the root is
      // switched.
      View view = settings.getView();
      if (showIt) {
         root.setVisibility(View.INVISIBLE);
         if (view != null) {
            view.setVisibility(View.VISIBLE);
         }
      } else {
         root.setVisibility(View.VISIBLE);
         if (view != null) {
            view.setVisibility(View.INVISIBLE);
         }
      }
   }

   /*
   * inherited functions called by super class to alert dialog
   * */
   protected int getTitleId() {
      return R.string.title;
   }

   protected int getMessageId() {
      return R.string.message;
   }

   protected int getWarningIconId() {
      return R.drawable.warning_icon;
   }

   protected int getNoId() {
      return R.string.no;
   }

   protected int getYesId() {
      return R.string.yes;
   }

   /*
   * To increase range of current measurements
   * */
   public void increase(View view) {
      // Each press moves one step up: _500mA to _1A, _1A to _2A, _2A to _5A; at _5A nothing
      // changes. Both the screen meter and the overlay meter are told to redraw for the new range.
      switch (scale) {
         case _500mA:
            scale = _1A;
            break;
         case _1A:
            scale = _2A;
            break;
         case _2A:
            scale = _5A;
            break;
      }
      meterView.scaleUpdated();
      MeterViewOverlay.scaleUpdate();
      btIncrease.setEnabled(scale < _5A);
      btDecrease.setEnabled(true);
   }

   public void decrease(View view) {
      // Mirrors increase one step down; at _500mA nothing changes.
      switch (scale) {
         case _1A:
            scale = _500mA;
            break;
         case _2A:
            scale = _1A;
            break;
         case _5A:
            scale = _2A;
            break;
      }
      meterView.scaleUpdated();
      MeterViewOverlay.scaleUpdate();
      btIncrease.setEnabled(true);
      btDecrease.setEnabled(scale > _500mA);
   }

   public static String getLocalIpAddress() {
      // When Wi-Fi reports the all-zero address, a fixed address is returned instead, so callers
      // always get a dotted string to show or connect to.
      WifiManager wm = (WifiManager) getInstance().getSystemService(WIFI_SERVICE);
      String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
      if ("0.0.0.0".equals(ip)) {
         ip = "192.168.43.1";
      }
      return ip;
   }

   /*
   * listen to start widget press
   * */
   public void toggleWidget(View view) {
      // The overlay is created or destroyed first, which sets isWidgetShown, and only then does
      // Manager.toggleWidget read that flag to attach or detach the overlay listener; swapping the
      // order would follow the old state. Without overlay permission a message is shown and
      // nothing else changes; buildVersionMtoO picks which message.
      if (canDrawOverlays()) {
         if (isWidgetShown) {
            hideWidget(); // overlays
         } else {
            showWidget(); // overlays
         }
         Manager.toggleWidget(); // probes
         update();
      } else { // permission denied
         if (!buildVersionMtoO()) {
            Alert.info(R.string.oldAndroid);
         } else {
            Alert.info(R.string.noPermission); // permission denied
         }
      }
   }

   private void update() {
      // With the widget shown, the button offers stopping and the size bar is visible. Otherwise
      // the bar is hidden and, in receive mode, the text resets to no data. The text line is
      // visible in either of those two modes.
      if (isWidgetShown) {
         btWidget.setImageDrawable(widgetOffIcon); // .stop_service
         sizeBar.setVisibility(View.VISIBLE);
         textLine.setText(R.string.widgetSize);
      } else {
         btWidget.setImageDrawable(widgetOnIcon); // ic_launcher
         sizeBar.setVisibility(View.INVISIBLE);
         if (Settings.receiveMeasurements()) {
            textLine.setText(R.string.no_data);
         }
      }
      textLine.setVisibility(isWidgetShown || Settings.receiveMeasurements() ? View.VISIBLE : View.INVISIBLE);
   }

   public static void showWidget() {
      // isWidgetShown stays false when there is no activity, so Manager does not attach a listener
      // to an overlay that was never built.
      if (instance != null) {
         new OverlayView(getInstance(), R.layout.overlay); // overlay meter
         isWidgetShown = true;
      }
   }

   public static void hideWidget() {
      // Also clears the probe's overlay listener, so readings stop going to the destroyed view.
      OverlayView.destroy();
      CurrentProbe.setOverlay(null);
      isWidgetShown = false;
   }

   public static void setNotification() {
      Intent hideIntent = new Intent(getInstance(), Killer.class);
      // Tapping the notification opens Killer, which shuts the app down.
      PendingIntent pendingIntent = PendingIntent.getActivity(getInstance(), 0, hideIntent, PendingIntent.FLAG_ONE_SHOT);

      Notification notification = new Notification.Builder(getInstance())
            .setContentTitle(getInstance().getString(R.string.overlay_present))
            .setContentText(getInstance().getString(R.string.press_to_close))
            .setSmallIcon(R.drawable.notification)
            .setColor(0x627A8C)
            .setContentIntent(pendingIntent)
            .setWhen(0)
            .setShowWhen(false)
            .build();
      notificationManager.notify(notifyId, notification);
   }

   public static void removeNotification() {
      notificationManager.cancel(notifyId);
   }

   public void onStartTrackingTouch(SeekBar seekBar) {
   }

   public void onStopTrackingTouch(SeekBar seekBar) {
   }

   public void onProgressChanged(SeekBar seekBar, int size, boolean b) {
      // Called both for user drags and for setProgress in onResume; the overlay reads the new size
      // from sizeBarPosition.
      sizeBarPosition = size;
      OverlayView.sizeChanged();
   }

   public static void saveSize() {
      // Reads the bar directly rather than sizeBarPosition, and is skipped when the views are not
      // created yet.
      if (Ampere.getInstance().sizeBar != null) {
         Prefs.putSize(Ampere.getInstance().sizeBar.getProgress());
      }
   }

   public static SharedPreferences getPrefs() {
      return PreferenceManager.getDefaultSharedPreferences(Ampere.getInstance());
   }

   static void notWorking() {
      // Dialogs must be built on the main thread, so the work is posted and the method can be
      // called from any thread.
      Ampere.runOnUI(new Runnable() {
         public void run() {
            final AlertDialog ad = new AlertDialog.Builder(getInstance()).create();
            ad.setTitle(getInstance().getString(R.string.notWorkingTitle));
            ad.setMessage(getInstance().getString(R.string.notWorking));
            ad.setButton(DialogInterface.BUTTON_POSITIVE, getInstance().getString(R.string.close),
                  new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialogInterface, int i) {
                        ad.dismiss();
                     }
                  });
            ad.show();
         }
      });
   }

   public static void runOnUI(Runnable runnable) {
      // Always queued, even from the main thread, so the runnable runs after the current message
      // finishes.
      uiHandler.post(runnable);
   }

   public static void hideNoData() {
      if (instance != null) {
         Ampere.runOnUI(new Runnable() {
            public void run() {
               // In receive mode the text line carries the source status, so it is left visible.
               if (!Settings.receiveMeasurements()) {
                  getInstance().textLine.setVisibility(View.INVISIBLE);
               }
            }
         });
      }
   }

   public static void showNoData() {
      if (instance != null) {
         Ampere.runOnUI(new Runnable() {
            public void run() {
               getInstance().textLine.setVisibility(View.VISIBLE);
               getInstance().textLine.setText(getInstance().getString(R.string.no_data));
            }
         });
      }
   }

   public static void showIp(final String ip) {
      if (instance != null) {
         Ampere.runOnUI(new Runnable() {
            public void run() {
               getInstance().textLine.setVisibility(View.VISIBLE);
               getInstance().textLine.setText(getInstance().getString(R.string.data_from) + ip);
            }
         });
      }
   }

   public static void updateTitle() {
      if (instance != null) {
         // The IP is looked up on the caller's thread before posting; when not transmitting, the
         // title is the bare app name.
         final String ip = Settings.transmitMeasurements() ? getLocalIpAddress() : "";
         Ampere.runOnUI(new Runnable() {
            public void run() {
               Ampere.getInstance().setTitle(appName + ip);
            }
         });
      }
   }

   public static void setCurrent(final int uA) {
      if (instance != null) {
         getInstance().currentValue(uA);
      }
   }

   /**
    * Posts each reading to the main thread because meterView may only be touched there; setCurrent
    * is the static entry that first checks the activity exists.
    */
   public void currentValue(final int uA) {
      Ampere.runOnUI(new Runnable() {
         public void run() {
            meterView.currentValue(uA);
         }
      });
   }

   public static void shutDown() {
      // The overlay is removed and the probe stopped even when no activity exists; then the
      // activity is finished and the static reference cleared, so later static calls become
      // no-ops.
      hideWidget();
      CurrentProbe.stop();

      if (instance != null) {
         getInstance().finish();
         instance = null;
      }
   }

   public static void setBattCharge(int value) {
      battCharge = value;
      // The color is computed even when the bar is absent; only applying it needs chargeBar.
      int color = createColor(battCharge);
      if (Ampere.getInstance().chargeBar != null) {
         Ampere.getInstance().chargeBar.setProgress(battCharge);
         charge.setColors(new int[]{color, color}); // changes the color of the progress bar
      }
   }

   private static int createColor(float value) {
      // Red falls and green rises with the charge, then both are raised together until one reaches
      // 255, giving full brightness. For 250: r = 191, g = 63, and after 64 steps r = 255, g = 127
      // (orange). For 500 both start at 127 and end at 255 (yellow). For 1000, r = 0 and g = 255
      // already, so the loop does not run (green).
      int r, g;
      r = (int) ((1000 - value) / 1000 * 255);
      g = (int) (value / 1000 * 255);
      while (r < 255 && g < 255) {
         r++;
         g++;
      }
      // Alpha is fully opaque and blue stays zero.
      return 0xFF000000 + (r << 16) + (g << 8);
   }

   /*
   * battery information listener
   * */
   public final BroadcastReceiver batInfoReceiver = new BroadcastReceiver() {
      // Local battery updates are applied only when not receiving measurements. Level over scale
      // is turned into thousandths: level 45 of scale 100 gives 450.
      public void onReceive(Context ctxt, Intent intent) {
         if (!Settings.receiveMeasurements()) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // This local scale is the battery's maximum level and hides the static meter scale
            // inside this method.
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            setBattCharge((int) ((1000.f * level) / scale));
         }
      }
   };
}
