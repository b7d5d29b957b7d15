/*
 * Opens a date picker preset to the menu screen's selected date and passes the picked date to
 * MenuDateSetListener.
 */
package app.activity.tasks;

import android.app.DatePickerDialog;
import android.view.View;

import com.galvolix.praytime.activities.MenuActivity;

import java.util.Calendar;
import java.util.Date;

public final class MenuDateClickListener implements View.OnClickListener {
   public final MenuActivity activity;

   @Override
   public final void onClick(View view) {
      MenuActivity activity = this.activity;
      Calendar calendar = Calendar.getInstance();
      Date selectedDate = activity.selectedDate;
      // When no date is selected, the click does nothing; the calendar's current time is never
      // used.
      if (selectedDate != null) {
         calendar.setTime(selectedDate);
         // MONTH counts from zero.
         new DatePickerDialog(activity, new MenuDateSetListener(activity), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
      }
   }

   public MenuDateClickListener(MenuActivity activity) {
      this.activity = activity;
   }
}
