/*
 * Feeds a ListView with a mix of header rows and per-day schedule rows, and picks one of four
 * layouts per row. Any record that is not a PrayerSchedule gets a header. A day row gets an edit
 * layout with plus and minus controls when editMode is on. Otherwise it gets a vertical or
 * horizontal read-only layout, chosen once in the constructor from a preference. getView builds a
 * ChartViewHolder only when it inflates a view but binds on every call, so a recycled view must
 * have been built for the same item type and mode. Every time value goes through bindTime, which
 * turns minutes-of-day into HH:mm, optionally under a label.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvolix.praytime.R;
import com.galvolix.praytime.activities.DayTimeEditActivity;

import app.prayer.times.JsonRecord;
import app.prayer.times.PrayerSchedule;
import app.store.AppPreferences;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

public class DayTimeAdapter extends BaseAdapter {

    /**
     * Caches one row's TextViews so rebinding skips findViewById; only the fields belonging to the
     * layout actually inflated are set, and the rest stay null.
     */
    public static class ChartViewHolder {
        public TextView titleText;
        public TextView dayMonthText;
        public TextView editValText;
        public TextView suharText;
        public TextView asarText;
        public TextView magreebText;
        public TextView ihaText;
        public TextView riseText;
        public TextView jumaText;
        public TextView seharText;
        public TextView iftarText;
        public TextView editDayMonthText;
        public TextView plusText;
        public TextView editValueText;
        public TextView minusText;
    }

    public interface ChartCallback {
        DayTimeEditActivity getActivity();
    }

    /**
     * Header rows report type 1 and day rows type 0; getViewTypeCount returns 2, so ListView keeps
     * a separate recycle pool for each.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM   = 0;

    /**
     * Callers fill these directly. headerPositions must hold exactly the indexes of
     * non-PrayerSchedule records, because getItemViewType reads it while getView picks the layout
     * by instanceof; a mismatch could hand a header view to a day row. After changing them outside
     * clear(), call notifyDataSetChanged.
     */
    public final ArrayList<JsonRecord> items = new ArrayList<>();
    public final TreeSet<Integer> headerPositions = new TreeSet<>();

    public LayoutInflater inflater;
    public String[] monthNames;
    public ChartCallback listener;
    /**
     * editMode switches day rows to the single-value edit layout, and valueIndex (0 to 8) picks
     * which schedule field that layout shows; views built in one mode lack the other mode's holder
     * fields.
     */
    public boolean editMode;
    public int valueIndex;
    /**
     * Set only in the constructor; it selects the vertical layout, makes edit index 5 read
     * seharTime instead of jumuaTime, and turns off row striping.
     */
    public boolean vertical = false;

    public DayTimeAdapter(Context context) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vertical = AppPreferences.getInstance().isHardwareVersionEndingInOne(context);
        // Short month names come from the default locale and are indexed with fajrHour - 1, so
        // fajrHour is used as a 1-based month: 1 gives the first entry, and 0 would throw.
        monthNames = new DateFormatSymbols().getShortMonths();
    }

    /**
     * Empties both lists together so no stale header index outlives its record, then notifies so
     * the list redraws empty.
     */
    public void clear() {
        items.clear();
        headerPositions.clear();
        notifyDataSetChanged();
    }

    public JsonRecord getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }


    /**
     * The position doubles as the id, so an id changes whenever items before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return headerPositions.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonRecord item = items.get(position);
        ChartViewHolder holder;
        String monthDay;
        String timeLabel;
        View view;

        // Only a freshly inflated view gets a holder and click listeners; a recycled convertView
        // keeps the ones from when it was first built.
        if (convertView == null) {
            holder = new ChartViewHolder();
            if (item instanceof PrayerSchedule) {
                if (editMode) {
                    view = inflater.inflate(R.layout.chart_edit_an_item, parent, false);
                    holder.editDayMonthText = (TextView) view.findViewById(R.id.textDayMonth);
                    holder.editValueText = (TextView) view.findViewById(R.id.textEditVal);
                    holder.plusText = (TextView) view.findViewById(R.id.txtEditChartPlus);
                    // Each plus or minus listener receives this adapter; the row's position
                    // travels on the view tag that is set on every bind below.
                    holder.plusText.setOnClickListener(new DayTimeIncrementListener(this));
                    holder.minusText = (TextView) view.findViewById(R.id.txtEditChartMinus);
                    holder.minusText.setOnClickListener(new DayTimeDecrementListener(this));
                } else {
                    if (vertical) {
                        view = inflater.inflate(R.layout.chart_item_of_day_vertical, parent, false);
                        holder.dayMonthText = (TextView) view.findViewById(R.id.textDayMonthVertical);
                        holder.editValText = (TextView) view.findViewById(R.id.textEditValVertical);
                        holder.suharText = (TextView) view.findViewById(R.id.textSuharVertical);
                        holder.asarText = (TextView) view.findViewById(R.id.textAsarVertical);
                        holder.magreebText = (TextView) view.findViewById(R.id.textMagreebVertical);
                        holder.ihaText = (TextView) view.findViewById(R.id.textIhaVertical);
                        holder.riseText = (TextView) view.findViewById(R.id.textRiseVertical);

                        holder.jumaText = (TextView) view.findViewById(R.id.textJumaVertical);
                        holder.seharText = (TextView) view.findViewById(R.id.textSeharVertical);
                        holder.iftarText = (TextView) view.findViewById(R.id.textIftarVertical);


                    }else {
                        view = inflater.inflate(R.layout.chart_item_of_a_day, parent, false);
                        holder.dayMonthText = (TextView) view.findViewById(R.id.textDayMonth);
                        holder.editValText = (TextView) view.findViewById(R.id.textEditVal);
                        holder.suharText = (TextView) view.findViewById(R.id.textSuhar);
                        holder.asarText = (TextView) view.findViewById(R.id.textAsar);
                        holder.magreebText = (TextView) view.findViewById(R.id.textMagreeb);
                        holder.ihaText = (TextView) view.findViewById(R.id.textIha);
                        holder.riseText = (TextView) view.findViewById(R.id.textRise);

                    }
                }
            } else {
                view = inflater.inflate(R.layout.chart_month_header, parent, false);
                holder.titleText = (TextView) view.findViewById(R.id.textTitle);
            }
            // The holder is stored on the view so the recycle branch can fetch it back.
            view.setTag(holder);
        } else {
            holder = (ChartViewHolder) convertView.getTag();
            view = convertView;
        }
        if (item instanceof PrayerSchedule) {
            PrayerSchedule schedule = (PrayerSchedule) item;
            if (editMode) {
                // The edit label is the short month plus a two-digit day; for example, fajrHour 3
                // and fajrMinute 7 give the third short month name followed by 07.
                String monthShort = monthNames[schedule.fajrHour - 1];
                monthDay = String.format(Locale.getDefault(), "%s %02d", monthShort, schedule.fajrMinute);
                holder.editDayMonthText.setText(monthDay);
                // The tags are reset on each bind because this view may have shown another
                // position before.
                holder.plusText.setTag(position);
                holder.minusText.setTag(position);

                // A valueIndex outside 0 to 8 matches no case and leaves the previous text in a
                // recycled view.
                switch (valueIndex) {
                    case 0:
                        bindTime(holder.editValueText, schedule.zuhrTime, null);
                        break;
                    case 1:
                        bindTime(holder.editValueText, schedule.azrTime, null);
                        break;
                    case 2:
                        bindTime(holder.editValueText, schedule.maghribTime, null);
                        break;
                    case 3:
                        bindTime(holder.editValueText, schedule.ishaTime, null);
                        break;
                    case 4:
                        bindTime(holder.editValueText, schedule.ishraqTime, null);
                        break;
                    case 5:
                        // Index 5 reads seharTime in the vertical layout and jumuaTime otherwise.
                        bindTime(holder.editValueText, vertical ? schedule.seharTime : schedule.jumuaTime, null);
                        break;
                    case 6:
                        bindTime(holder.editValueText, schedule.iftarTime, null);
                        break;
                    case 7:
                        bindTime(holder.editValueText, schedule.offsetA, null);
                        break;
                    case 8:
                        bindTime(holder.editValueText, schedule.offsetB, null);
                        break;
                }
            } else if(vertical){
                String monthShort = monthNames[schedule.fajrHour - 1];
                monthDay = String.format(Locale.getDefault(), "%s %02d", monthShort,schedule.fajrMinute);
                holder.dayMonthText.setText(monthDay);

                // Each label string is looked up on every bind and paired with the field passed
                // alongside it; bindTime puts the label on the first line and the time on the
                // second.
                timeLabel =  parent.getResources().getString(R.string.setting_title_fajr);
                bindTime(holder.editValText, schedule.zuhrTime, timeLabel);
                timeLabel =  parent.getResources().getString(R.string.setting_title_zuhr);
                bindTime(holder.suharText, schedule.azrTime, timeLabel);
                timeLabel =  parent.getResources().getString(R.string.setting_title_azr);
                bindTime(holder.asarText, schedule.maghribTime, timeLabel);
                timeLabel =  parent.getResources().getString(R.string.setting_title_maghrib);
                bindTime(holder.magreebText, schedule.ishaTime, timeLabel);
                timeLabel =  parent.getResources().getString(R.string.setting_title_isha);
                bindTime(holder.ihaText, schedule.ishraqTime, timeLabel);
                timeLabel =  parent.getResources().getString(R.string.setting_title_ishraq);
                bindTime(holder.riseText, schedule.jumuaTime, timeLabel);


                timeLabel =  parent.getResources().getString(R.string.setting_title_jumua);
                bindTime(holder.jumaText, schedule.iftarTime, timeLabel);
                timeLabel =  parent.getResources().getString(R.string.setting_title_sehar);
                bindTime(holder.seharText, schedule.offsetA, timeLabel);
                timeLabel =  parent.getResources().getString(R.string.setting_title_iftar);
                bindTime(holder.iftarText, schedule.offsetB, timeLabel);

            }else{
                // Horizontal rows show only the two-digit day (fajrMinute 5 gives 05) and bind six
                // unlabelled time fields.
                monthDay = String.format(Locale.getDefault(), "%02d", schedule.fajrMinute);
                holder.dayMonthText.setText(monthDay);
                bindTime(holder.suharText, schedule.azrTime, null);
                bindTime(holder.editValText, schedule.zuhrTime, null);
                bindTime(holder.asarText, schedule.maghribTime, null);
                bindTime(holder.magreebText, schedule.ishaTime, null);
                bindTime(holder.riseText, schedule.jumuaTime, null);
                bindTime(holder.ihaText, schedule.ishraqTime, null);
            }
            // Striping is reapplied on every bind because recycled views keep their old
            // background; odd positions are light gray, so position 3 is gray and position 4 is
            // white. Vertical rows keep their layout's own background.
            if(!vertical) {
                view.setBackgroundColor(position % 2 == 1 ? Color.LTGRAY : Color.WHITE);
            }
        } else {
            // Header rows show the record's own text.
            holder.titleText.setText(item.getText());
        }
        return view;
    }

    // Shows minutes-of-day as HH:mm; with a label, the label goes left on the first line and the time right on the second.
    public void bindTime(TextView tv, int minutes, String timeLabel) {
        // Integer division splits the value: 125 gives hr 2 and min 5, shown as 02:05; values of a
        // day or more give hours past 23, so 1500 shows as 25:00.
        int min = minutes % 60;
        int hr = minutes / 60;
        if (timeLabel != null) {
            String prayerTime = String.format(Locale.getDefault(), "%02d:%02d",
                    hr, min);

            // The text is the label, a newline, then the time; spans are set by character offsets
            // into it, so the newline sits at index timeLabel.length().
            SpannableString ss = new SpannableString(timeLabel + "\n" + prayerTime);
            ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, timeLabel.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The compact span covers only the newline. It adds the font's top metric, which is
            // negative, to the line's bottom and descent, so the label line takes less height and
            // the time sits closer beneath it.
            ss.setSpan(new CompactLineHeightSpan(), timeLabel.length(), timeLabel.length() + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // ALIGN_OPPOSITE pushes the time to the trailing edge (the right side in left-to-right
            // text), while the label keeps normal alignment.
            ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), timeLabel.length() + 1, timeLabel.length() + 1 + prayerTime.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(ss);
        }else {
            String prayerTime = String.format(Locale.getDefault(), "%02d:%02d",
                    hr, min);
            tv.setText(prayerTime);
        }
    }
}
