package dk.torlatra.ampere;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;

public class RulesTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /** The filter passes its first value, then smooths, and passes the first value after a reset. */
   @Test
   public void filterSmooths() {
      Filter filter = new Filter(0.9f);
      // The first value passes unchanged.
      assertEquals(100f, filter.get(100), 0.001);
      // 0.9 weight on the old value: 0.9 * 100 + 0.1 * 200 = 110.
      assertEquals(110f, filter.get(200), 0.001);
      filter.reset();
      assertEquals(-50f, filter.get(-50), 0.001);
   }

   /**
    * The overlay position and size are read back from propFile.prop; a missing file, or one that
    * lacks a key, gives both defaults.
    */
   @Test
   public void prefsReadBackOrDefault() throws Exception {
      File file = new File(folder.getRoot(), "propFile.prop");
      // -480 and 2 are the defaults, which count because the file does not exist yet.
      Prefs.init(file, -480, 2);
      assertEquals(-480, Prefs.getPosY());
      assertEquals(2, Prefs.getSize());
      Prefs.savePosition(15, -100);
      Prefs.putSize(30);
      Prefs.savePrefs();
      Prefs.init(file, -480, 2);
      assertEquals(-100, Prefs.getPosY());
      assertEquals(30, Prefs.getSize());
      try (FileWriter writer = new FileWriter(file)) {
         // The file has Ykey but not every key, so both values fall back to the defaults and -7 is
         // not used.
         writer.write("Ykey=-7\n");
      }
      Prefs.init(file, -480, 2);
      assertEquals(-480, Prefs.getPosY());
      assertEquals(2, Prefs.getSize());
   }
}
