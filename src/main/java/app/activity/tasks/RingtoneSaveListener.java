/*
 * Confirms the ringtone choice. It stops and releases any preview that is playing, saves the
 * selected ringtone's URI text and its name as two settings, and then closes the dialog.
 */
package app.activity.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;

import app.store.AppPreferences;

import com.galvolix.praytime.activities.AlarmSettings;

public final class RingtoneSaveListener implements DialogInterface.OnClickListener {
   public final AlarmSettings activity;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      AlarmSettings activity = this.activity;
      MediaPlayer mediaPlayer = activity.mediaPlayer;
      if (mediaPlayer != null) {
         mediaPlayer.stop();
         activity.mediaPlayer.release();
         activity.mediaPlayer = null;
      }
      // With nothing picked, neither setting is written, so both keep their earlier values and
      // stay matched to each other.
      if (activity.selectedRingtone != null) {
         Context context = activity.getApplicationContext();
         AppPreferences.getInstance().putStringSetting(context, "RINGTONE_SELECTED", activity.selectedRingtone.toString());
         AppPreferences.getInstance().putStringSetting(context, "RINGTONE_SELECTED_NAME", activity.selectedRingtoneName);
      }
      dialog.dismiss();
   }

   public RingtoneSaveListener(AlarmSettings activity) {
      this.activity = activity;
   }
}
