/*
 * Decides where current readings come from and where they go. On resume it either starts the
 * network receiver or connects the probe to the activity, optionally also starting the sender, and
 * it attaches an overlay listener while the widget is shown. settingChange reacts to preference
 * keys by swapping the overlay kind, switching between receiving and local probing, and reopening
 * the sender or receiver. The activity listener is kept in a static field so that turning receive
 * off can reattach it. An instance forwards readings to the current overlay listener.
 */
package dk.torlatra.ampere;

import dk.torlatra.ampere.currentprobe.CurrentListener;
import dk.torlatra.ampere.currentprobe.CurrentProbe;
import dk.torlatra.ampere.preferences.Settings;
import dk.torlatra.ampere.remote.Receiver;
import dk.torlatra.ampere.remote.Sender;

public class Manager implements CurrentListener {
   private static CurrentListener ampere;
   private static CurrentListener overlay;

   public static void ampereStart(CurrentListener ampere) {
      Manager.ampere = ampere;

      // check for overlay
      if (Ampere.isWidgetShown) { // if so start listening also to this
         // The text widget setting picks between Segment and the meter overlay as the listener.
         overlay = Settings.isTextWidget() ? Segment.getListener() : MeterViewOverlay.getListener();
         CurrentProbe.setOverlay(overlay);
      }

      // Receiving and local probing are exclusive: while receiving, the activity is not attached
      // to the probe.
      if (Settings.receiveMeasurements()) {
         Receiver.start(); // register listener for receive
      } else {
         if (Settings.transmitMeasurements()) {
            Sender.connect();
         }
         CurrentProbe.setAmpere(ampere);
      }
   }

   public static void ampereStop() {
      if (Settings.receiveMeasurements()) {
         Receiver.stop();
      } else {
         CurrentProbe.setAmpere(null); // unregister current listener
      }
   }

   public static void settingChange(String key) {
      if ("key_text_widget".equals(key)) { // change widget
         if (Ampere.isWidgetShown) {
            overlay = Settings.isTextWidget() ? Segment.getListener() : MeterViewOverlay.getListener();
            CurrentProbe.setOverlay(overlay);
         }
      } else
         if ("key_receive".equals(key)) { // change receive state
         if (Settings.receiveMeasurements()) {
            CurrentProbe.setAmpere(null); // unregister current listener
            Receiver.start(); // register listener for receive
         } else {
            // Reattaches only when the receiver was running, so a change made while paused leaves
            // the probe detached until the next ampereStart.
            if (Receiver.isRunning()) {
               Receiver.stop();
               CurrentProbe.setAmpere(ampere);
            }
         }
      } else
         if ("key_transmit".equals(key)) { // change transmit state or connection
         if (Settings.transmitMeasurements()) {
            Sender.connect();
         } else {
            Sender.disConnect();
         }
      } else
         if ("key_remote_ip".equals(key)) { // change ip
         if (Settings.transmitMeasurements()) { // reopen
            Sender.reconnect();
         }
      } else
         if ("key_port".equals(key)) { // change port connection
         // The receiver is reopened on a port change whatever the receive setting.
         Receiver.portChanged();// reopen
         if (Settings.transmitMeasurements()) { // reopen
            Sender.reconnect();
         }
      }
   }

   public static void toggleWidget() { // both on and off
      if (Ampere.isWidgetShown) {
         overlay = Settings.isTextWidget() ? Segment.getListener() : MeterViewOverlay.getListener();
         CurrentProbe.setOverlay(overlay);
      } else {
         CurrentProbe.setOverlay(null); // unregister current listener
      }
   }

   public void currentValue(int uA) {
      // Null until an overlay listener has been attached.
      if (overlay != null) {
         overlay.currentValue(uA);
      }
   }
}
