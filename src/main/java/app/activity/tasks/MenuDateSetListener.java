/*
 * Passes the day picked in a date dialog to the menu screen as a Date.
 */
package app.activity.tasks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.galvolix.praytime.activities.MenuActivity;

import java.util.Calendar;

public final class MenuDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final MenuActivity menu;

    public MenuDateSetListener(MenuActivity menuActivity) {
        this.menu = menuActivity;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        MenuActivity menuActivity = this.menu;
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are replaced, so the time of day is that of getInstance. Month
        // is zero-based, as DatePicker reports it.
        calendar.set(year,month,dayOfMonth);
        menuActivity.setDisplayDate(calendar.getTime());
    }
}
