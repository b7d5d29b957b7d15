/*
 * Narrows ChartAdapter's shown records to those whose name contains the typed text, ignoring case.
 * Android's Filter runs performFiltering off the main thread and then publishResults on it.
 * publishResults swaps the adapter's filteredItems and refreshes the list.
 */
package app.ui.adapters;

import android.widget.Filter;

import app.prayer.times.PrayerRecord;

import java.util.ArrayList;

public class ChartFilter extends Filter {

    public final ChartAdapter adapter;

    public ChartFilter(ChartAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        ArrayList<PrayerRecord> filtered = new ArrayList<>();
        if (adapter.allItems == null) {
            adapter.allItems = new ArrayList<>(adapter.filteredItems);
        }
        // A null or empty query restores the full list object itself, not a copy.
        if (constraint == null || constraint.length() == 0) {
            results.count = adapter.allItems.size();
            results.values = adapter.allItems;
        } else {
            // Both the query and each name are lowercased, so the query "AS" matches the name
            // "Asr".
            constraint = constraint.toString().toLowerCase();
            for (int i = 0; i < adapter.allItems.size(); i++) {
                if (adapter.allItems.get(i).name.toLowerCase().contains(constraint.toString())) {
                    PrayerRecord record = adapter.allItems.get(i);
                    // Matches are added as new PrayerRecord objects built from the original's
                    // fields, not as the original objects.
                    filtered.add(new PrayerRecord(record.number, record.name, record.time, record.hijri, record.note, record.date, record.extra, record.remark));
                }
            }
            results.count = filtered.size();
            results.values = filtered;
        }
        return results;

    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        adapter.filteredItems = (ArrayList<PrayerRecord>) results.values;
        adapter.notifyDataSetChanged();
    }
}
