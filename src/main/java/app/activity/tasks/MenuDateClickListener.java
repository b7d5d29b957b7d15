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
      // The date picker opens only when a date is selected, and starts on that date.
      if (selectedDate != null) {
         calendar.setTime(selectedDate);
         // Fields 1, 2 and 5 are YEAR, MONTH (from zero) and DAY_OF_MONTH.
         new DatePickerDialog(activity, new MenuDateSetListener(activity), calendar.get(1), calendar.get(2), calendar.get(5)).show();
      }
   }

   public MenuDateClickListener(MenuActivity activity) {
      this.activity = activity;
   }
}
