/*
 * Shows one day's schedule on the menu screen. It records the date and builds label and time
 * pairs: six, or nine when hardwareEndsInOne is set. Each pair is written into the matching name
 * and time text views as two-digit hours and minutes.
 */
package app.activity.tasks;

import android.widget.TextView;

import com.galvolix.praytime.R;
import com.galvolix.praytime.activities.MenuActivity;

import app.prayer.times.LabelledValue;
import app.prayer.times.PrayerSchedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class MenuTimesUpdater implements Runnable {

    public final MenuActivity menu;


    public final Date date;


    public final PrayerSchedule chart;


    public MenuTimesUpdater(MenuActivity menuActivity, Date date, PrayerSchedule schedule) {
        this.menu = menuActivity;
        this.date = date;
        this.chart = schedule;
    }

    @Override
    public final void run() {
        MenuActivity menuActivity = this.menu;
        menuActivity.selectedDate = date;
        // The same flag picks the label set from getSettingTitle and decides whether the last
        // three entries are added.
        boolean showExtra = menuActivity.hardwareEndsInOne;
        ArrayList<LabelledValue> list = new ArrayList<>();
        list.add(new LabelledValue(PrayerSchedule.getSettingTitle(0, Boolean.valueOf(showExtra),menuActivity), chart.getTimeAt(0)));
        list.add(new LabelledValue(PrayerSchedule.getSettingTitle(1, Boolean.valueOf(showExtra),menuActivity), chart.getTimeAt(1)));
        list.add(new LabelledValue(PrayerSchedule.getSettingTitle(2, Boolean.valueOf(showExtra),menuActivity), chart.getTimeAt(2)));
        list.add(new LabelledValue(PrayerSchedule.getSettingTitle(3, Boolean.valueOf(showExtra),menuActivity), chart.getTimeAt(3)));
        list.add(new LabelledValue(PrayerSchedule.getSettingTitle(4, Boolean.valueOf(showExtra),menuActivity), chart.getTimeAt(4)));
        list.add(new LabelledValue((PrayerSchedule.getSettingTitle(5, Boolean.valueOf(showExtra),menuActivity)), chart.getTimeAt(5)));
        // Without the flag, rows 7 to 9 are not touched here and keep whatever text they had.
        if (showExtra) {
            list.add(new LabelledValue(PrayerSchedule.getSettingTitle(6, Boolean.valueOf(true),menuActivity), chart.getTimeAt(6)));
            list.add(new LabelledValue(PrayerSchedule.getSettingTitle(7, Boolean.valueOf(true),menuActivity), chart.getTimeAt(7)));
            list.add(new LabelledValue(PrayerSchedule.getSettingTitle(8, Boolean.valueOf(true),menuActivity), chart.getTimeAt(8)));
        }
        // Both id arrays list nine views in display order, and the list never exceeds nine, so
        // entry i always has a view pair.
        int[] nameIds = {R.id.txtTimeName1, R.id.txtTimeName2, R.id.txtTimeName3, R.id.txtTimeName4, R.id.txtTimeName5, R.id.txtTimeName6, R.id.txtTimeName7, R.id.txtTimeName8, R.id.txtTimeName9};
        int[] timeIds = {R.id.txtTime1, R.id.txtTime2, R.id.txtTime3, R.id.txtTime4, R.id.txtTime5, R.id.txtTime6, R.id.txtTime7, R.id.txtTime8, R.id.txtTime9};
        for (int i = 0; i < list.size(); i++) {
            LabelledValue item = list.get(i);
            ((TextView) menuActivity.findViewById(nameIds[i])).setText(item.label);
            TextView textView = (TextView) menuActivity.findViewById(timeIds[i]);
            // Values are counted in minutes; e.g. 754 gives hour 12 and minute 34, shown as 12:34,
            // and 65 shows as 01:05.
            int totalMinutes = item.value;
            int minute = totalMinutes % 60;
            int hour = totalMinutes / 60;
            // Using the default locale means the digits follow that locale's formatting.
            textView.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));

        }
    }

}
