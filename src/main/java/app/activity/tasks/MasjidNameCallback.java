package app.activity.tasks;

import app.prayer.core.helpers.callbacks.MenuCallback;

import com.galvolix.praytime.activities.MenuActivity;

/**
 * Holds the menu activity and the message to pass on.
 */
public final class MasjidNameCallback implements MenuCallback {
   public final MenuActivity activity;
   public final String message;

   public MasjidNameCallback(MenuActivity activity, String message) {
      this.activity = activity;
      this.message = message;
   }
}
