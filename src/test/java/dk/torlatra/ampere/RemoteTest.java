package dk.torlatra.ampere;

import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import dk.torlatra.ampere.preferences.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest extends AmpereRun {

   private static DatagramSocket listen() throws Exception {
      // Port 0 lets the system pick a free port; the 3 s timeout makes a missing packet fail with
      // an exception instead of blocking forever.
      DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
      socket.setSoTimeout(3000);
      return socket;
   }

   /**
    * The buffer starts zero-filled, so a packet shorter than 8 bytes still yields two ints. The
    * ints are read at offsets 0 and 4, in the same order that send() writes them.
    */
   private static int[] reading(DatagramSocket socket) throws Exception {
      ByteBuffer data = ByteBuffer.allocate(8);
      socket.receive(new DatagramPacket(data.array(), 8));
      return new int[]{data.getInt(), data.getInt()};
   }

   /** Whether readings still arrive once those already sent are read. */
   private static boolean stillSending(DatagramSocket socket) throws Exception {
      // The timeout stays at 300 ms on this socket afterwards. The result is true only if 100
      // packets arrive with no 300 ms gap between them, so already queued packets are drained
      // first and a stopped sender gives false.
      socket.setSoTimeout(300);
      try {
         for (int i = 0; i < 100; i++) {
            socket.receive(new DatagramPacket(new byte[8], 8));
         }
         return true;
      } catch (SocketTimeoutException e) {
         return false;
      }
   }

   /**
    * A throwaway socket on any local port; try-with-resources closes it once the packet is sent.
    */
   private static void send(int port, int current, int charge) throws Exception {
      byte[] data = ByteBuffer.allocate(8).putInt(current).putInt(charge).array();
      try (DatagramSocket socket = new DatagramSocket()) {
         socket.send(new DatagramPacket(data, 8, InetAddress.getByName("127.0.0.1"), port));
      }
   }

   /**
    * Written to the default preferences before start(), so receiving is already on when the app
    * first reads its settings. The port is stored as text.
    */
   private static void storeReceive(int port) {
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean(Settings.key_receive, true).putString(Settings.key_port, "" + port).apply();
   }

   private String textLine() {
      return ((TextView) ampere.findViewById(R.id.textLine)).getText().toString();
   }

   /**
    * Transmit is switched on last, after the address and port are stored.
    */
   private void transmitTo(int port) {
      Ampere.getPrefs().edit().putString(Settings.key_remote_ip, "127.0.0.1").apply();
      Ampere.getPrefs().edit().putString(Settings.key_port, "" + port).apply();
      Ampere.getPrefs().edit().putBoolean(Settings.key_transmit, true).apply();
   }

   /** Each reading goes to ip:port as current and charge, also after a port change. */
   @Test
   public void sendsReadings() throws Exception {
      // A second listener lets the test check that readings follow a port change.
      try (DatagramSocket first = listen(); DatagramSocket second = listen()) {
         setCurrentNow(-420000);
         start();
         // Level 70 of scale 100 comes out below as charge 700, i.e. tenths of a percent: 70 *
         // 1000 / 100.
         sendBattery(70, 100);
         transmitTo(first.getLocalPort());
         run(300);
         // The title carries the Wi-Fi address that AmpereRun sets up.
         assertEquals("Ampere 127.0.0.1", ampere.getTitle().toString());
         int[] reading = reading(first);
         assertEquals(-420000, reading[0]);
         assertEquals(700, reading[1]);
         // After run(300) the next reading must arrive on the new port.
         Ampere.getPrefs().edit().putString(Settings.key_port, "" + second.getLocalPort()).apply();
         run(300);
         assertEquals(-420000, reading(second)[0]);
      }
   }

   /**
    * Readings on the stored port drive the meter and the charge bar, which then ignores the
    * battery; without data for 2 s the text line says so. Left and opened again at once, Ampere
    * binds the port again.
    */
   @Test
   public void receivesReadings() throws Exception {
      int port;
      try (DatagramSocket free = listen()) {
         port = free.getLocalPort();
      }
      storeReceive(port);
      start();
      run(300);
      // Sent only after run(300), once the receiver has had time to bind.
      send(port, -300000, 650);
      run(300);
      assertEquals(ampere.getString(R.string.data_from) + "127.0.0.1", textLine());
      // 300 mA on the 0.5 A dial: 180 + 300 * 180 / 1330 * 2 ≈ 261.2 degrees.
      assertEquals(180 + 300 * 180f / 1330 * 2, ((MeterView) ampere.findViewById(R.id.meterView)).getPointerRotation(), 0.01);
      ProgressBar charge = ampere.findViewById(R.id.charge_bar);
      assertEquals(650, charge.getProgress());
      // While readings are being received, the local battery broadcast must not move the bar.
      sendBattery(10, 100);
      assertEquals(650, charge.getProgress());
      // 2.5 s with no packet is longer than the 2 s limit, so the text line turns to no_data.
      run(2500);
      assertEquals(ampere.getString(R.string.no_data), textLine());
      // Pause and resume follow each other at once; runUntil then polls for up to 10 s until a
      // reading on the same port arrives.
      controller.pause().resume();
      run(300);
      send(port, -300000, 600);
      runUntil(() -> charge.getProgress() == 600);
      assertEquals(600, charge.getProgress());
      // No no_wifi dialog means binding the port again did not fail.
      assertNull(dialogWith(R.string.no_wifi));
   }

   /** A new port makes the receiver bind again. */
   @Test
   public void receiverFollowsPortChange() throws Exception {
      int port;
      try (DatagramSocket free = listen()) {
         port = free.getLocalPort();
      }
      start();
      // Receiving is turned on at the default port; only after that is the port changed.
      Ampere.getPrefs().edit().putBoolean(Settings.key_receive, true).apply();
      run(300);
      Ampere.getPrefs().edit().putString(Settings.key_port, "" + port).apply();
      // 2.5 s gives the receiver time to bind again before the packet is sent.
      run(2500);
      send(port, -100000, 420);
      run(300);
      assertEquals(420, ((ProgressBar) ampere.findViewById(R.id.charge_bar)).getProgress());
   }

   /**
    * A port that is taken tells that nothing can be received, and no reading is made up; a free
    * port after it receives again.
    */
   @Test
   public void bindFailureShowsNoWifi() throws Exception {
      int port;
      try (DatagramSocket free = listen()) {
         port = free.getLocalPort();
      }
      storeReceive(port);
      start();
      run(300);
      // The socket is held open for the whole block, so the app cannot bind this port.
      try (DatagramSocket taken = listen()) {
         Ampere.getPrefs().edit().putString(Settings.key_port, "" + taken.getLocalPort()).apply();
         runUntil(() -> dialogWith(R.string.no_wifi) != null);
         assertNotNull(dialogWith(R.string.no_wifi));
         // A failed bind leaves the text line at no_data rather than showing a reading.
         assertEquals(ampere.getString(R.string.no_data), textLine());
      }
      // By now the taken socket is closed, and the original free port is restored.
      Ampere.getPrefs().edit().putString(Settings.key_port, "" + port).apply();
      run(300);
      send(port, -100000, 420);
      runUntil(() -> textLine().endsWith("127.0.0.1"));
      assertEquals(ampere.getString(R.string.data_from) + "127.0.0.1", textLine());
   }

   /**
    * The notification's Killer removes the widget, stops polling and sending and finishes
    * Ampere; opened again and left, Ampere polls no more.
    */
   @Test
   public void notificationClosesApp() throws Exception {
      // The socket receives the readings sent after transmitTo.
      try (DatagramSocket socket = listen()) {
         // SDK 26 with overlay permission, so the widget button can show the overlay.
         android8(true);
         start();
         ampere.findViewById(R.id.bt_widget).performClick();
         transmitTo(socket.getLocalPort());
         // Pausing with the widget shown posts the notification.
         controller.pause();
         run(300);
         // The content intent only asks for an activity; launch() then starts the requested
         // activity the way Android would.
         notifications().get(0).contentIntent.send();
         launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
         run(300);
         assertTrue(ampere.isFinishing());
         assertFalse(Ampere.isWidgetShown);
         assertTrue(notifications().isEmpty());
         // With a 300 ms timeout, any sending still going on would be seen here.
         assertFalse(stillSending(socket));
         // Tears down the app and its threads mid-test, as between tests; @After calls end() again
         // for the second run.
         end();
         // Sending is switched off for the second run, so the check that follows concerns polling
         // alone.
         PreferenceManager.getDefaultSharedPreferences(ampere).edit().putBoolean(Settings.key_transmit, false).apply();
         start();
         controller.pause();
         run(300);
         // No notification after this pause means no polling carried over from the closed run.
         assertTrue(notifications().isEmpty());
      }
   }
}
