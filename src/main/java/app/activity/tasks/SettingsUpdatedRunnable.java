package app.activity.tasks;

import android.widget.Toast;

import com.galvolix.praytime.activities.AudioSettings;

public final class SettingsUpdatedRunnable implements Runnable {
   public final AudioSettings activity;

   @Override
   public final void run() {
      // Duration 0 is Toast.LENGTH_SHORT; this must run on the UI thread.
      Toast.makeText(this.activity.getBaseContext(), "Settings Updated!", 0).show();
   }

   public SettingsUpdatedRunnable(AudioSettings activity) {
      this.activity = activity;
   }
}
