/*
 * Shows a short "Settings Updated!" toast using the audio settings screen's base context.
 */
package app.activity.tasks;

import android.widget.Toast;

import com.galvolix.praytime.activities.AudioSettings;

public final class SettingsUpdatedRunnable implements Runnable {
   public final AudioSettings activity;

   @Override
   public final void run() {
      // This must run on the UI thread.
      Toast.makeText(this.activity.getBaseContext(), "Settings Updated!", Toast.LENGTH_SHORT).show();
   }

   public SettingsUpdatedRunnable(AudioSettings activity) {
      this.activity = activity;
   }
}
