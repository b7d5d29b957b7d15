/*
 * Describes one numbered time setting by its code, an hour and minute, and reversed, special and
 * modified flags. createDefault supplies built-in times for each code from one of two tables,
 * chosen by isKeralaState. getOrCreate prefers the entry at a position in the static cache list
 * and falls back to those defaults. toBytes packs the time as minutes of the day into two bytes,
 * high byte first.
 */
package app.prayer.times;

import java.util.ArrayList;

public class PrayerMethod {
    public boolean reversed;
    public boolean special;
    public int hour;
    public int minute;
    public int code;
    public boolean modified;

    /**
     * Indexed by position. getOrCreate reads it without a null check, so it must be assigned
     * before that call.
     */
    public static ArrayList<PrayerMethod> cache = null;

    /**
     * Example: 13:15 is 795 minutes, sent as bytes 3 and 27, because 3*256+27=795.
     */
    public byte[] toBytes() {
        int duration = hour * 60 + minute;
        return new byte[]{(byte)(duration / 256), (byte)(duration % 256)};
    }

    /**
     * Codes 1, 3, 5, 7 and 9 count as special days in both modes. Outside Kerala state, codes 11,
     * 12 and 13 also count. Any other code returns false.
     */
    public Boolean isSpecialDay(boolean isKeralaState) {
        if (isKeralaState) {
            if (code == 1 || code == 3 || code == 5 ||
                    code == 7 || code == 9) {
                return true;
            }
        }
        else {
            return (code == 1 || code == 3 || code == 5 ||
                    code == 7 || code == 9 ||
                    code == 11 || code == 12 || code == 13);
        }
        return false;
    }

    public PrayerMethod(int code, boolean reversed, boolean special, int hour, int minute) {
        this.reversed = reversed;
        this.special = special;
        this.hour = hour;
        this.minute = minute;
        this.code = code;
        this.modified = false;
    }

    /**
     * Both tables agree for codes 0 to 10. At codes 11 to 13 the non-Kerala entries are flagged
     * special, and codes 12 and 13 use other times. Codes outside 0 to 13 fall through to an entry
     * at 0:00.
     */
    public static PrayerMethod createDefault(int code, boolean isKeralaState){
        if (isKeralaState) {
            switch (code) {
                case 0: return new PrayerMethod(code, false, false, 5, 0);
                case 1: return new PrayerMethod(code, false, false, 5, 30);
                case 2: return new PrayerMethod(code, false, false, 12, 30);
                case 3: return new PrayerMethod(code, false, false, 13, 15);
                case 4: return new PrayerMethod(code, false, false, 15, 30);
                case 5: return new PrayerMethod(code, false, false, 16, 15);
                case 6: return new PrayerMethod(code, false, false, 18, 30);
                case 7: return new PrayerMethod(code, false, false, 18, 3);
                case 8: return new PrayerMethod(code, false, false, 19, 30);
                case 9: return new PrayerMethod(code, false, false, 20, 15);
                case 10: return new PrayerMethod(code, false, false, 6, 0);
                case 11: return new PrayerMethod(code, false, false, 13, 0);
                case 12: return new PrayerMethod(code, false, false, 4, 0);
                case 13: return new PrayerMethod(code, false, false, 18, 30);
                default: break;
            }
        } else {
            switch (code) {
                case 0: return new PrayerMethod(code, false, false, 5, 0);
                case 1: return new PrayerMethod(code, false, false, 5, 30);
                case 2: return new PrayerMethod(code, false, false, 12, 30);
                case 3: return new PrayerMethod(code, false, false, 13, 15);
                case 4: return new PrayerMethod(code, false, false, 15, 30);
                case 5: return new PrayerMethod(code, false, false, 16, 15);
                case 6: return new PrayerMethod(code, false, false, 18, 30);
                case 7: return new PrayerMethod(code, false, false, 18, 3);
                case 8: return new PrayerMethod(code, false, false, 19, 30);
                case 9: return new PrayerMethod(code, false, false, 20, 15);
                case 10: return new PrayerMethod(code, false, false, 6, 0);
                case 11: return new PrayerMethod(code, false, true, 13, 0);
                case 12: return new PrayerMethod(code, false, true, 21, 0);
                case 13: return new PrayerMethod(code, false, true, 9, 0);
            }
        }
        return new PrayerMethod(code, false, false, 0, 0);
    }

    /**
     * The position doubles as the code for the default. For example, position 5 with a cache of 3
     * entries yields createDefault(5, ...), which is 16:15.
     */
    public static PrayerMethod getOrCreate(int position, boolean isKeralaState) {
        if (cache.size() > position) {
            return cache.get(position);
        }
        return createDefault(position, isKeralaState);
    }
}
