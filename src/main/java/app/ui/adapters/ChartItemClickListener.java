/*
 * Asks the user, through a confirmation dialog, whether the tapped chart record should be used for
 * the Azan display. The record is looked up in the adapter's filtered list at the row position.
 * Choosing OK hands the activity and record to ChartLoadClickListener. There is no cancel button,
 * but the dialog can be dismissed because it is cancelable.
 */
package app.ui.adapters;

import android.app.AlertDialog;
import android.view.View;

import app.activity.tasks.ChartListListener;
import app.activity.tasks.ChartLoadClickListener;
import app.prayer.times.PrayerRecord;
import app.util.TextHelper;

import com.galvolix.praytime.activities.ChartListSearchActivity;

public final class ChartItemClickListener implements View.OnClickListener {

    public final ChartAdapter adapter;
    public final int position;

    public ChartItemClickListener(ChartAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PrayerRecord record = this.adapter.filteredItems.get(this.position);
        // host must be a ChartListListener here, or this cast fails.
        ChartListSearchActivity activity = ((ChartListListener) this.adapter.host).activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(TextHelper.newBuilder("Do you want to set ").append(record.name).append("  for Azan display!").toString())
                .setCancelable(true)
                .setPositiveButton("OK", new ChartLoadClickListener(activity, record));
        builder.create().show();
    }
}
