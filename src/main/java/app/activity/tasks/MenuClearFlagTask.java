package app.activity.tasks;

import com.galvolix.praytime.activities.MenuActivity;

/**
 * Ends the menu's refreshing state.
 */
public final class MenuClearFlagTask implements Runnable {
    public final MenuActivity activity;

    public MenuClearFlagTask(MenuActivity menuActivity) {
        this.activity = menuActivity;
    }

    @Override
    public final void run() {
        activity.setRefreshing(Boolean.valueOf(false));
    }
}
