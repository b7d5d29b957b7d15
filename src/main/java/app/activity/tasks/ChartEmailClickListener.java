/*
 * Handles the confirm button of a dialog that asks the user for a note. It saves the note on the
 * day-time editor, reads the stored chart file, and opens the system chooser with an email. The
 * email carries the note, the selected chart's name and the raw chart text.
 */
package app.activity.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.galvolix.praytime.activities.DayTimeEditActivity;

import app.prayer.times.PrayerRecord;
import app.store.ChartCache;
import app.store.ChartFileReader;
import app.util.TextHelper;

public final class ChartEmailClickListener implements DialogInterface.OnClickListener {
    public final DayTimeEditActivity activity;

    public final EditText input;

    public ChartEmailClickListener(DayTimeEditActivity dayTimeEditActivity, EditText editText) {
        this.activity = dayTimeEditActivity;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.defaultText = input.getText().toString();
        try {
            // The result is not null-checked; string concatenation below would then put the text
            // null into the body.
            String chartCsv = (String) ChartFileReader.readFile(activity,"time.csv");
            PrayerRecord prayerRecord = ChartCache.getInstance().getSelectedChart(activity);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("plain/text");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{"alerts@mail.example,contact@mail.example"});
            intent.putExtra("android.intent.extra.SUBJECT", "Chart update request");
            intent.putExtra("android.intent.extra.TEXT",
                    "Hi \n" + activity.defaultText + "\nGot Request to update chart \n" + prayerRecord.name + "\n with \n" + chartCsv);
            activity.startActivity(Intent.createChooser(intent, "Sending email..."));
        } catch (Throwable th) {
            Toast.makeText(activity, TextHelper.newBuilder("Request failed try again: ")
                    .append(th.toString())
                    .toString(), Toast.LENGTH_LONG).show();
        }
    }
}
