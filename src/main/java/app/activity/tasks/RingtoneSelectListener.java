package app.activity.tasks;

import android.content.DialogInterface;
import android.media.MediaPlayer;

import com.galvolix.praytime.activities.AlarmSettings;

import java.io.IOException;
import java.util.List;

public final class RingtoneSelectListener implements DialogInterface.OnClickListener {
   public final AlarmSettings activity;
   public final List names;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      AlarmSettings activity = this.activity;
      List names = this.names;
      // `which` indexes names, and the chosen name is the key into the ringtones map.
      String name = activity.selectedRingtoneName = (String) names.get(which);
      activity.selectedRingtone = activity.ringtones.get(name);
      // preview the selected ringtone
      try {
         MediaPlayer mediaPlayer = activity.mediaPlayer;
         // A player is created once and reset on later picks, so each pick replaces the running
         // preview.
         if (mediaPlayer == null) {
            activity.mediaPlayer = new MediaPlayer();
         } else {
            mediaPlayer.stop();
            activity.mediaPlayer.reset();
         }
         activity.mediaPlayer.setDataSource(activity, activity.selectedRingtone);
         // Stream type 3 is AudioManager.STREAM_MUSIC.
         activity.mediaPlayer.setAudioStreamType(3);
         activity.mediaPlayer.setLooping(false);
         activity.mediaPlayer.prepare();
         activity.mediaPlayer.start();
      } catch (IOException e) {
      }
   }

   public RingtoneSelectListener(AlarmSettings activity, List names) {
      this.activity = activity;
      this.names = names;
   }
}
