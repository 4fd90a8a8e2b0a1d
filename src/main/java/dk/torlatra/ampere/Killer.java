/*
 * Opened by tapping the overlay notification; it shuts the app down through Ampere and closes
 * itself at once.
 */
package dk.torlatra.ampere;

import android.app.Activity;
import android.os.Bundle;

public class Killer extends Activity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Ampere.shutDown();
      finish();
   }
}
