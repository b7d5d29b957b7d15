package app.activity.tasks;

import com.galvolix.praytime.activities.MenuActivity;

/**
 * Hides the menu's time rows when the day has no times.
 */
public final class MenuClearFlagTask implements Runnable {
    public final MenuActivity activity;

    public MenuClearFlagTask(MenuActivity menuActivity) {
        this.activity = menuActivity;
    }

    @Override
    public final void run() {
        activity.setLayoutVisibility(Boolean.valueOf(false));
    }
}
