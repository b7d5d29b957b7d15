/*
 * Opens the store listing for this app's package through a VIEW intent with the market scheme,
 * then closes the dialog. If no app handles that scheme, startActivity throws
 * ActivityNotFoundException before the dismiss runs.
 */
package app.activity.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.TextHelper;

import com.galvolix.praytime.activities.MenuActivity;

public final class OpenMarketListener implements DialogInterface.OnClickListener {
   public final MenuActivity activity;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      activity.startActivity(new Intent("android.intent.action.VIEW",
            Uri.parse(TextHelper.newBuilder("market://details?id=").append(activity.getPackageName()).toString())));
      dialog.dismiss();
   }

   public OpenMarketListener(MenuActivity activity) {
      this.activity = activity;
   }
}
