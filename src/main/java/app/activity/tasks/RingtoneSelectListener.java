/*
 * Plays a preview of the ringtone the user taps in a list and records its name and URI on the
 * alarm settings screen for RingtoneSaveListener to save.
 */
package app.activity.tasks;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.galvolix.praytime.activities.AlarmSettings;

import java.io.IOException;
import java.util.List;

public final class RingtoneSelectListener implements DialogInterface.OnClickListener {
   public final AlarmSettings activity;
   public final List<String> names;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      AlarmSettings activity = this.activity;
      // which is the tapped position in names, and that name is then the key for looking up the
      // URI in the activity's ringtone map.
      String name = activity.selectedRingtoneName = names.get(which);
      activity.selectedRingtone = activity.ringtones.get(name);
      // preview the selected ringtone
      try {
         MediaPlayer mediaPlayer = activity.mediaPlayer;
         // A single player is reused across taps: it is created on the first tap, then stopped and
         // reset on later ones so that a new source can be set.
         if (mediaPlayer == null) {
            activity.mediaPlayer = new MediaPlayer();
         } else {
            mediaPlayer.stop();
            activity.mediaPlayer.reset();
         }
         activity.mediaPlayer.setDataSource(activity, activity.selectedRingtone);
         activity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
         activity.mediaPlayer.setLooping(false);
         // prepare blocks until the sound is ready. An IOException from setting the source or
         // preparing is caught with no action, so the selection stays recorded but nothing plays.
         activity.mediaPlayer.prepare();
         activity.mediaPlayer.start();
      } catch (IOException e) {
      }
   }

   public RingtoneSelectListener(AlarmSettings activity, List<String> names) {
      this.activity = activity;
      this.names = names;
   }
}
