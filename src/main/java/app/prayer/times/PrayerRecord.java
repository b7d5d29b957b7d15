/*
 * Holds one timetable row: a number, name, time, note, hijri text, parsed date, extra and remark.
 * A row can be built from explicit values, from a comma-separated line, or from a JSON array of
 * objects. getText returns the extra field instead of the inherited text.
 */
package app.prayer.times;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class PrayerRecord extends JsonRecord {
    public int number;
    public String name;
    public String time;
    public String hijri;
    public String note;
    public Date date;
    public String extra;
    public String remark;

    public PrayerRecord(int number, String name, String time, String hijri,
                        String note, Date date, String extra, String remark) {
        this.number = number;
        this.name = name;
        this.time = time;
        this.hijri = hijri;
        this.note = note;
        this.date = date;
        this.extra = extra;
        this.remark = remark;
    }

    /**
     * Fields follow column order. A non-numeric first column leaves number at 0 and parsing
     * continues. Missing columns leave their fields null, and columns past the eighth are ignored.
     * Because split drops trailing empty strings, "1,a,,," sets only number and name. An
     * unparseable date prints a stack trace and stays null.
     */
    public PrayerRecord(String record) {
        String[] items = record.split(",");
        List<String> list = Arrays.asList(items);
        for (int i = 0; i < list.size(); i++) {
            try {
                String val = list.get(i);
                switch (i) {
                    case 0: this.number = Integer.parseInt(val);
                        break;
                    case 1: this.name = val;
                        break;
                    case 2: this.time = val;
                        break;
                    case 3: this.note = val;
                        break;
                    case 4: this.hijri = val;
                        break;
                    case 5:
                        this.date = null;
                        if (val != null) {
                            try {
                                this.date = dateFormat.parse(val);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 6: this.extra = val;
                        break;
                    case 7: this.remark = val;
                }
            } catch (NumberFormatException ex) {
                // no action
            }
        }
    }

    /**
     * Uses the same column order as the text form. Every value is read from key "v" except the
     * date, which comes from key "f". Absent entries give 0 or null.
     */
    public PrayerRecord(JSONArray array) {
        this.number = readInt(array, 0);
        this.name = readString(array, 1, "v");
        this.time = readString(array, 2, "v");
        this.note = readString(array, 3, "v");
        this.hijri = readString(array, 4, "v");
        String dateText = readString(array,5, "f");
        this.date = null;
        if (dateText != null) {
            try {
                this.date = dateFormat.parse(dateText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        this.extra = readString(array, 6, "v");
        this.remark = readString(array, 7, "v");
    }

    /**
     * Returns extra, not the text field held by JsonRecord.
     */
    @Override
    public String getText() { return extra; }
}
