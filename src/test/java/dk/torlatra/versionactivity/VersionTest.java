package dk.torlatra.versionactivity;

import android.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dk.torlatra.ampere.AmpereRun;
import dk.torlatra.ampere.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The version server's two pages come from a server on 127.0.0.1, reached as the JVM's HTTP proxy,
 * so the app's own URLs stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionTest extends AmpereRun {
   /**
    * Ten lines, so page() puts the app line at index 10.
    */
   private static final String FILLER = "<tr>\n<tr>\n<tr>\n<tr>\n<tr>\n<tr>\n<tr>\n<tr>\n<tr>\n<tr>\n";
   private HttpServer server;
   /**
    * Lacks an Ampere line, so by default the app gets disabled; appLineDecides swaps in one before
    * start().
    */
   private String versions = FILLER + "<td>Other</td><td>1.0</td>\n";

   @Before
   public void serve() throws Exception {
      // Port 0 lets the system choose a free one, read back below for the proxy port.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", exchange -> {
         boolean message = exchange.getRequestURI().getPath().endsWith("/Android/Message");
         byte[] body = (message ? "Ampere is <b>closed</b>" : versions).getBytes(StandardCharsets.UTF_8);
         exchange.sendResponseHeaders(200, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      server.start();
      // The app's http URLs reach this server unchanged; the path check matches their ending
      // whatever the host.
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
   }

   @After
   public void stopServing() {
      // Cleared so later tests in this JVM connect directly again.
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      server.stop(0);
   }

   private static ArrayList<String> page(String appLine) {
      return new ArrayList<>(Arrays.asList((FILLER + appLine).split("\n")));
   }

   private String notice() {
      TextView notice = ampere.findViewById(R.id.notice);
      return notice == null ? null : notice.getText().toString().trim();
   }

   /** No app line on the versions page fetches the message, which replaces the app from then on. */
   @Test
   public void missingAppLineDisablesApp() throws Exception {
      start();
      runUntil(() -> notice() != null);
      assertEquals("Ampere is closed", notice());
      assertTrue(((TextView) ampere.findViewById(R.id.link)).getText().length() > 0);
      assertTrue(((TextView) ampere.findViewById(R.id.goodbye)).getText().length() > 0);
      // With the server gone, the notice after restart must appear without a new fetch.
      server.stop(0);
      end();
      start();
      assertEquals("Ampere is closed", notice());
   }

   /** A short page or an app line with a version keeps the app; a blank last cell disables it. */
   @Test
   public void appLineDecides() throws Exception {
      versions = FILLER + "<td>Ampere</td><td>2.0</td>\n";
      start();
      run(1500);
      // A one-line page is too short to judge and keeps the app.
      ampere.received(new ArrayList<>(List.of("<td>Other</td>")));
      ampere.received(page("<td>Ampere</td><td>2.0</td>"));
      run(500);
      assertNull(Prefs.getAppDisabled());
      assertNull(notice());
      // A blank third cell, even a single space, disables the app.
      ampere.received(page("<td>Ampere</td><td>2.0</td><td> </td>"));
      runUntil(() -> notice() != null);
      assertEquals("Ampere is closed", notice());
   }

   /** The home-page build tells of a newer server version until it is accepted. */
   @Test
   public void newVersionNotice() throws Exception {
      start();
      HomePage.received(ampere, page("<td>Ampere</td><td>2.5</td>"));
      idle();
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      String text = shadowOf(dialog).getMessage().toString();
      assertTrue(text, text.contains("2.0") && text.contains("2.5"));
      // The neutral button accepts 2.5, so the same version later raises no new dialog.
      dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
      idle();
      assertEquals("2.5", Prefs.getAccepted());
      assertFalse(dialog.isShowing());
      HomePage.received(ampere, page("<td>Ampere</td><td>2.5</td>"));
      idle();
      assertTrue(ShadowDialog.getLatestDialog() == dialog);
   }

   /** Versions compare as numbers, and typos are read as far as they can be. */
   @Test
   public void versionsWithTypos() {
      // Dots after the first are dropped, so "1.2.3" reads as 1.23.
      assertEquals(1.23f, Util.toFloat("1.2.3"), 0.0001);
      assertEquals(2.1f, Util.toFloat("2.1 beta"), 0.0001);
      assertEquals(0f, Util.toFloat("abc"), 0);
      assertEquals(0f, Util.toFloat(null), 0);
      assertTrue(Util.newer("2.1", "2.0"));
      assertFalse(Util.newer("2.0", "2.0"));
      // Any version is newer than a null one.
      assertTrue(Util.newer("1.0", null));
   }
}
