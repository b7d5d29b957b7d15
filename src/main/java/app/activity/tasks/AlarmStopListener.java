/*
 * Stops and releases the ringtone preview player held by the alarm settings screen, then clears
 * that field so a later preview creates a fresh player, and closes the dialog.
 */
package app.activity.tasks;

import android.content.DialogInterface;
import android.media.MediaPlayer;

import com.galvolix.praytime.activities.AlarmSettings;

public final class AlarmStopListener implements DialogInterface.OnClickListener {
   public final AlarmSettings activity;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      AlarmSettings activity = this.activity;
      MediaPlayer mediaPlayer = activity.mediaPlayer;
      // The field is null when no preview is playing, so the dialog can close without touching any
      // player.
      if (mediaPlayer != null) {
         mediaPlayer.stop();
         activity.mediaPlayer.release();
         activity.mediaPlayer = null;
      }
      dialog.dismiss();
   }

   public AlarmStopListener(AlarmSettings activity) {
      this.activity = activity;
   }
}
