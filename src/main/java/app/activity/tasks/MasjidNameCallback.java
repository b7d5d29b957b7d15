/*
 * Receives the version found in the app store and, when it is newer than the app's own version,
 * shows an update dialog. The dialog's Update button opens the store page through
 * OpenMarketListener, and its Later button does nothing. isNewer decides which version is newer.
 */
package app.activity.tasks;

import android.app.AlertDialog;
import android.content.Context;

import app.prayer.core.helpers.callbacks.MenuCallback;

import com.galvolix.praytime.R;
import com.galvolix.praytime.activities.MenuActivity;

public final class MasjidNameCallback implements MenuCallback {
   public final MenuActivity activity;
   public final String message;

   public MasjidNameCallback(MenuActivity activity, String message) {
      this.activity = activity;
      this.message = message;
   }

   @Override
   public Context getContext() {
      // Returns the menu activity as the context.
      return activity;
   }

   /**
    * The message is the app's own version; a newer one in the store is offered as an update.
    */
   @Override
   public void onVersionFound(String storeVersion) {
      // The check is also skipped while the activity is finishing, so no dialog appears on a
      // screen that is closing.
      if (storeVersion == null || activity.isFinishing() || !isNewer(storeVersion, message)) {
         return;
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setIcon(R.mipmap.ic_launcher);
      builder.setMessage("A new version " + storeVersion + " is available.")
            .setCancelable(true)
            .setPositiveButton("Update", new OpenMarketListener(activity))
            .setNegativeButton("Later", NoopClickListener.INSTANCE);
      builder.create().show();
   }

   /**
    * Compares dotted versions part by part, so 2.841.20210201 is newer than 2.841.20210131.
    */
   public static boolean isNewer(String version, String current) {
      String[] parts = version.split("\\.");
      String[] currentParts = current.split("\\.");
      // Missing trailing parts count as 0, so "1.2" against "1.2.0" gives false. Parts compare as
      // numbers, so "1.10" is newer than "1.9". A part that is not a whole number makes
      // Long.parseLong throw NumberFormatException.
      for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
         long part = i < parts.length ? Long.parseLong(parts[i]) : 0;
         long currentPart = i < currentParts.length ? Long.parseLong(currentParts[i]) : 0;
         if (part != currentPart) {
            return part > currentPart;
         }
      }
      // Equal versions do not count as newer.
      return false;
   }
}
