/*
 * Lets the user edit the day-by-day times of the selected chart one value column at a time, and
 * save them to time.csv. onCreate builds the list and a radio group whose tags choose the column
 * the adapter shows. It then loads the chart through UI-thread tasks and a background
 * ChartLoadTask, which fill chartRows and headerLine. exportCsv serialises those rows.
 * onSaveChartTouch saves, clears nine alarm-enable settings and offers to e-mail the chart, and
 * onBackPressed offers a save while hasChanges is set.
 */
package com.galvolix.praytime.activities;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.activity.tasks.BaseBluetoothActivity;
import app.activity.tasks.ChartEmailClickListener;
import app.activity.tasks.ChartLoadTask;
import app.activity.tasks.DayTimeCancelListener;
import app.activity.tasks.DayTimeChartRefresher;
import app.activity.tasks.ProgressDialogShowTask;
import app.prayer.times.PrayerRecord;
import app.prayer.times.PrayerSchedule;
import app.store.AppPreferences;
import app.store.ChartCache;
import app.store.ChartFileReader;
import app.ui.adapters.DayTimeAdapter;

import com.galvolix.praytime.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class DayTimeEditActivity extends BaseBluetoothActivity {

    public ListView listView;
    public DayTimeAdapter adapter;
    /**
     * One entry per day of the chart. It stays null until the load task fills it, and both
     * exportCsv and onSaveChartTouch read it.
     */
    public ArrayList<PrayerSchedule> chartRows;
    /**
     * Written unchanged as the first line of time.csv by exportCsv.
     */
    public String headerLine;
    /**
     * Read once in onCreate from the hardware version. It decides whether the extra radio buttons
     * are shown and which field fills the eighth CSV column.
     */
    public boolean hasExtraPrayers = false;
    public Button showHideButton;
    public RadioGroup typeGroup;
    public TextView chartNameView;

    public String defaultText = "";
    /**
     * Read only in onBackPressed; while it is FALSE, back closes the screen without a prompt.
     */
    public Boolean hasChanges = Boolean.FALSE;

    @Override
    public void onBackPressed() {

        // if there's changes, then ask user if they want to save, otherwise we don't care...
        if (this.hasChanges) {

            // Show a information dialog box asking if user wants to save
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("You have made some changes.");
            builder.setMessage("Would you like to save before exiting?");
            builder.setNegativeButton("No", (dialog, which) -> {
                DayTimeEditActivity.super.onBackPressed(); // close everything...
            });
            builder.setPositiveButton("Yes", (dialog, which) -> {
                // exportCsv is called before the base handler closes the screen.
                exportCsv(); // save then exit...
                DayTimeEditActivity.super.onBackPressed();
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shown or hidden together by setOptionsVisible. onShowHideOptionsTouch judges their current
     * state from the first view only, the chart name.
     */
    public int[] optionViewIds = new int[] {
        R.id.txtChartName, R.id.radioGroupEditType, R.id.btnSaveChart
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_time_edit);

        listView = findViewById(R.id.listEditChart);
        // Lets focusable widgets inside each row receive focus, which editing in place needs.
        listView.setItemsCanFocus(true);

        adapter = new DayTimeAdapter(this);
        adapter.editMode = true;
        // Column 0 matches the tag of the sub radio button checked just below, so the list and the
        // radio group start in step.
        adapter.valueIndex = 0;

        // Short month names in the default locale, handed to the adapter.
        adapter.monthNames = new DateFormatSymbols().getShortMonths();

        chartNameView = findViewById(R.id.txtChartName);
        showHideButton = findViewById(R.id.btnShowHideOptions);

        hasExtraPrayers = AppPreferences.getInstance().isHardwareVersionEndingInOne(this);

        RadioButton subButton = findViewById(R.id.radioButtonSub);
        subButton.setChecked(true);

        typeGroup = findViewById(R.id.radioGroupEditType);

        // Each radio button's tag is the value index shown by the adapter
        subButton.setTag(0);
        ((RadioButton) findViewById(R.id.radioButtonSuh)).setTag(1);
        ((RadioButton) findViewById(R.id.radioButtonAsr)).setTag(2);
        ((RadioButton) findViewById(R.id.radioButtonMag)).setTag(3);
        ((RadioButton) findViewById(R.id.radioButtonIsha)).setTag(4);
        RadioButton riseButton = findViewById(R.id.radioButtonRise);
        riseButton.setTag(5);
        // With extra prayers, the rise button is relabelled and the three extra buttons get tags 6
        // to 8. Otherwise those three are hidden and given no tag.
        if (hasExtraPrayers) {
            riseButton.setText(R.string.setting_title_ishraq);
            ((RadioButton) findViewById(R.id.radioButtonJuma)).setTag(6);
            ((RadioButton) findViewById(R.id.radioButtonSehar)).setTag(7);
            ((RadioButton) findViewById(R.id.radioButtonIftar)).setTag(8);
        } else {
            ((RadioButton) findViewById(R.id.radioButtonJuma)).setVisibility(View.GONE);
            ((RadioButton) findViewById(R.id.radioButtonSehar)).setVisibility(View.GONE);
            ((RadioButton) findViewById(R.id.radioButtonIftar)).setVisibility(View.GONE);
        }

        PrayerRecord chart = ChartCache.getInstance().getSelectedChart(this);
        setTitle(R.string.activity_title_chart_edit);

        if (chart != null) {
            chartNameView.setText(chart.name);
            // Queued in this order: the progress dialog first, then the refresher, while
            // ChartLoadTask runs off the main thread to fill the rows.
            this.runOnUiThread(new ProgressDialogShowTask(this, "Loading Data"));
            this.runOnUiThread(new DayTimeChartRefresher(this));
            AsyncTask.execute(new ChartLoadTask(this));
        } else {
            // With no selected chart, chartRows stays null and a save does nothing.
            chartNameView.setText("");
        }

        listView.setAdapter(adapter);

        // The callback gives the adapter a way back to this activity.
        adapter.listener = new DayTimeAdapter.ChartCallback() {
            @Override
            public DayTimeEditActivity getActivity() {
                return DayTimeEditActivity.this;
            }
        };
    }

    public void onSaveChartTouch(View v) {
        // Nothing is loaded yet, or no chart is selected, so there is nothing to save.
        if (this.chartRows == null)
            return;

        // Saved first, so time.csv is written whether or not the user then agrees to send it.
        exportCsv();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);

        // Edit box for an e-mail address.
        final EditText editText = new EditText(this);
        editText.setHint(R.string.edit_email_info_email_text);
        // Plain text input that also allows several lines.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        builder.setView(editText);

        // Each save sets all nine per-prayer alarm-enable settings, from SUB through IFT, to
        // false.
        AppPreferences.getInstance().putBooleanSetting(this, "SUB_ALARM_ENABLE", false);
        AppPreferences.getInstance().putBooleanSetting(this, "SUH_ALARM_ENABLE", false);
        AppPreferences.getInstance().putBooleanSetting(this, "ASR_ALARM_ENABLE", false);
        AppPreferences.getInstance().putBooleanSetting(this, "MAG_ALARM_ENABLE", false);
        AppPreferences.getInstance().putBooleanSetting(this, "ISH_ALARM_ENABLE", false);
        AppPreferences.getInstance().putBooleanSetting(this, "RIS_ALARM_ENABLE", false);
        AppPreferences.getInstance().putBooleanSetting(this, "JUM_ALARM_ENABLE", false);
        AppPreferences.getInstance().putBooleanSetting(this, "SEH_ALARM_ENABLE", false);
        AppPreferences.getInstance().putBooleanSetting(this, "IFT_ALARM_ENABLE", false);

        // The dialog can't be dismissed outside its buttons. Yes hands the typed address to
        // ChartEmailClickListener, and No goes to the shared DayTimeCancelListener.
        builder.setMessage("Do you want to send edited Chart to Examplesoft?")
                .setCancelable(false)
                .setPositiveButton("Yes", new ChartEmailClickListener(this, editText))
                .setNegativeButton("No", DayTimeCancelListener.instance);

        AlertDialog sendDialog = builder.create();
        sendDialog.setTitle("Send?");

        // Show my alert dialog.
        sendDialog.show();
    }

    /**
     * Writes a header line plus one comma-separated row per day to time.csv. A row without extra
     * times has 8 fields; with hasExtended it has 11. Needs headerLine and chartRows to be set.
     */
    public final void exportCsv() {
        List<String> csvContent = new ArrayList<>();
        csvContent.add(this.headerLine);

        // Rows keep the chart order. A row with fajrHour 5 and fajrMinute 30 starts with "5,30",
        // followed by the six single-value times.
        for (int i = 0; i < this.chartRows.size(); ++i) {
            PrayerSchedule cr = this.chartRows.get(i);
            List<String> itemsToJoin = new ArrayList<>();
            itemsToJoin.add(String.valueOf(cr.fajrHour));
            itemsToJoin.add(String.valueOf(cr.fajrMinute));
            itemsToJoin.add(String.valueOf(cr.zuhrTime));
            itemsToJoin.add(String.valueOf(cr.azrTime));
            itemsToJoin.add(String.valueOf(cr.maghribTime));
            itemsToJoin.add(String.valueOf(cr.ishaTime));
            itemsToJoin.add(String.valueOf(cr.ishraqTime));
            // With extra prayers the +/- buttons edit this column as sehar, which reads back into
            // both jumua and sehar.
            itemsToJoin.add(String.valueOf(hasExtraPrayers ? cr.seharTime : cr.jumuaTime));
            // Extended values are chosen per row, independently of hasExtraPrayers, so one file
            // can mix 8-field and 11-field rows.
            if (cr.hasExtended) {
                itemsToJoin.add(String.valueOf(cr.iftarTime));
                itemsToJoin.add(String.valueOf(cr.offsetA));
                itemsToJoin.add(String.valueOf(cr.offsetB));
            }
            csvContent.add(TextUtils.join(",", itemsToJoin));
        }

        // Rows are joined with \n and no trailing newline; an empty chartRows gives just the
        // header line.
        String output = TextUtils.join("\n", csvContent);
        // The text goes to ChartFileReader under the fixed name time.csv, using the application
        // context.
        ChartFileReader.getInstance().writeFile(this.getApplicationContext(), output, "time.csv");
    }

    public void onShowHideOptionsTouch(View v) {
        Boolean visible = Boolean.FALSE;
        // The chart name view stands in for all three option views. If it is showing, they are
        // hidden and the button then offers to show them again.
        if (chartNameView.getVisibility() != View.GONE) {
            showHideButton.setText(R.string.activity_edit_chart_show_options);
        } else {
            showHideButton.setText(R.string.activity_edit_chart_hide_options);
            visible = true;
        }
        this.setOptionsVisible(visible);
    }

    public void onTypeButtonSelect(View v) {

        int radioButtonID = this.typeGroup.getCheckedRadioButtonId();
        RadioButton radioButton = this.findViewById(radioButtonID);
        // The tag set in onCreate on the checked button becomes the adapter column; for example,
        // the Asr button carries 2.
        adapter.valueIndex = (int)radioButton.getTag();
        // Redraws the rows so they show the newly chosen column.
        adapter.notifyDataSetChanged();
    }

    public final void setOptionsVisible(Boolean visible) {
        // GONE rather than INVISIBLE, so hidden options give up their space in the layout.
        int viewStatus = visible ? View.VISIBLE : View.GONE;
        for (int id : this.optionViewIds) {
            this.findViewById(id).setVisibility(viewStatus);
        }
    }
}
