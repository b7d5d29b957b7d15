/*
 * Shows a searchable list of PrayerRecord entries, each as a numbered name with a formatted date.
 * It keeps the full list and the currently shown list, which start as the same list object.
 * ChartFilter replaces the shown list when the user searches. Row taps go to
 * ChartItemClickListener, which reads the record at the same position in the shown list and
 * reaches the host activity through host.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.prayer.times.PrayerRecord;

import com.galvolix.praytime.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChartAdapter extends BaseAdapter implements Filterable {

    public Context context;
    /**
     * This is the source for filtering; ChartFilter rebuilds it from filteredItems if it is null.
     */
    public ArrayList<PrayerRecord> allItems;
    public ArrayList<PrayerRecord> filteredItems;
    public ChartAdapterHost host;

    public interface ChartAdapterHost {

    }

    public ChartAdapter(Context context, ArrayList<PrayerRecord> items) {
        this.context = context;
        this.allItems = items;
        this.filteredItems = items;
    }

    @Override
    public int getCount() {
        if (this.filteredItems == null) {
            return 0;
        }
        return this.filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the record, so code that needs the record reads
        // filteredItems directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View row, final ViewGroup parent) {
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.chart, parent, false);
        }
        // Bound on every call because list views recycle rows across positions.
        row.setOnClickListener(new ChartItemClickListener(this, position));
        PrayerRecord record = this.filteredItems.get(position);
        if (record != null) {
            TextView nameText = row.findViewById(R.id.txtName);
            TextView lastUpdatedText = row.findViewById(R.id.txtLastUpdated);
            Date date = record.date;
            // A null date sets empty text, so a recycled row does not keep the previous record's
            // date.
            lastUpdatedText.setText(date != null ? new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date) : "");
            // For number 3 and name "Asr" the row reads "3) Asr".
            nameText.setText(String.format(Locale.getDefault(),"%d) %s", record.number, record.name));
        }
        return row;
    }

    @Override
    public Filter getFilter() {
        // A new filter is made on each call; its only state is the adapter reference.
        return new ChartFilter(this);
    }
 }
