/*
 * Stand-in for the support library's ActivityCompat, which no registry here serves. It holds only
 * the callback interface the app implements; the framework's Activity delivers the result.
 */
package android.support.v4.app;

public class ActivityCompat {

   public interface OnRequestPermissionsResultCallback {
      void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
   }
}
