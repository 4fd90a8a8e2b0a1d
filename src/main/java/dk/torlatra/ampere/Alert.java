package dk.torlatra.ampere;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Information dialogs over the meter. They may be asked for from any thread, so they are built and
 * shown on the main looper, like Ampere.notWorking.
 */
public class Alert {

   /**
    * Shows the text with a close button.
    */
   public static void info(int messageId) {
      show(messageId, false);
   }

   /**
    * Shows the text with a close button and an understood button, which calls Ampere.understood.
    */
   public static void confirm(int messageId) {
      show(messageId, true);
   }

   /**
    * Dialogs need the main looper and an activity as context, so everything is built inside the
    * posted runnable.
    */
   private static void show(final int messageId, final boolean confirm) {
      Ampere.runOnUI(new Runnable() {
         public void run() {
            Ampere ampere = Ampere.getInstance();
            // The activity may be gone by the time this runs; then no dialog is shown at all.
            if (ampere == null) {
               return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ampere)
                  .setTitle(R.string.info)
                  .setIcon(R.drawable.ic_info_black_24dp)
                  .setMessage(messageId)
                  .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                     }
                  });
            if (confirm) {
               // Only confirm adds the positive button, and only that button calls
               // Ampere.understood.
               builder.setPositiveButton(R.string.understood, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialogInterface, int i) {
                     Ampere.understood();
                     dialogInterface.dismiss();
                  }
               });
            }
            builder.show();
         }
      });
   }
}
