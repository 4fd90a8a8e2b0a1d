/*
 * Stand-in for the support library's ContextCompat, which no registry here serves. It holds only
 * the members the app calls and hands each on to the framework's own Context call.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;

public class ContextCompat {

   /**
    * Always calls Context.getDrawable, which needs API 21; the support library falls back below
    * that.
    */
   public static Drawable getDrawable(Context context, int id) {
      return context.getDrawable(id);
   }

   public static int checkSelfPermission(Context context, String permission) {
      return context.checkPermission(permission, Process.myPid(), Process.myUid());
   }
}
