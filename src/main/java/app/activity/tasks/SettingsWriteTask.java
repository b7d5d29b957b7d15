/*
 * Applies settings read back from the device to the prayer method objects, then sets a success
 * note and posts a list refresh. It reaches the settings screen through the DataReceiver's outer
 * field and reads activity.dataBuffer as if indexed by device address. SettingsSendTask fills the
 * same buffer in send order. Methods 0, 2, 4, 6, 8 and 10 decode from three slots, the odd ids and
 * 12 and 13 from four, and on a newer display the byte at 46 then resets their reversed flags.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.AzanSettingsActivity;
import com.galvolix.praytime.activities.AzanSettingsActivity.DataReceiver;

import app.prayer.times.PrayerMethod;

public final class SettingsWriteTask implements Runnable {
    public final DataReceiver owner;

    public SettingsWriteTask(DataReceiver receiver) {
        this.owner = receiver;
    }

    @Override
    public final void run() {
        AzanSettingsActivity activity = owner.outer;

        // Kept in locals because decodeEntry fills them below and the flag block edits the same
        // objects afterwards.
        PrayerMethod kalimaFajrMethod = PrayerMethod.getOrCreate(1, activity.displayEnabled);
        PrayerMethod kalimaDhuharMethod = PrayerMethod.getOrCreate(3, activity.displayEnabled);
        PrayerMethod kalimaAsrMethod = PrayerMethod.getOrCreate(5, activity.displayEnabled);
        PrayerMethod kalimaMaghribMethod = PrayerMethod.getOrCreate(7, activity.displayEnabled);
        PrayerMethod kalimaIshaMethod = PrayerMethod.getOrCreate(9, activity.displayEnabled);
        PrayerMethod kalimaSubeSadiq =  PrayerMethod.getOrCreate(11, activity.displayEnabled);
        PrayerMethod dhuaFajrMethod = PrayerMethod.getOrCreate(12, activity.displayEnabled);
        PrayerMethod dhuaDhuharMethod = PrayerMethod.getOrCreate(13, activity.displayEnabled);
        PrayerMethod alQalamFajr = PrayerMethod.getOrCreate(0, activity.displayEnabled);
        // Each three-slot method reads a base slot from 33 up plus two adjacent slots; e.g.
        // alQalamFajr reads 33, 11 and 12, and alQalamSubsadiq reads 43, 31 and 32.
        activity.decodeTime(alQalamFajr, activity.dataBuffer[33],activity.dataBuffer[11],activity.dataBuffer[12]);
        PrayerMethod alQalamDhuhar = PrayerMethod.getOrCreate(2, activity.displayEnabled);
        activity.decodeTime(alQalamDhuhar, activity.dataBuffer[34],activity.dataBuffer[13],activity.dataBuffer[14]);
        PrayerMethod alQalamAsr = PrayerMethod.getOrCreate(4, activity.displayEnabled);
        activity.decodeTime(alQalamAsr, activity.dataBuffer[35],activity.dataBuffer[15],activity.dataBuffer[16]);
        PrayerMethod alQalamMaghrib = PrayerMethod.getOrCreate(6, activity.displayEnabled);
        activity.decodeTime(alQalamMaghrib, activity.dataBuffer[36],activity.dataBuffer[17],activity.dataBuffer[18]);
        PrayerMethod alQalamIsha = PrayerMethod.getOrCreate(8, activity.displayEnabled);
        activity.decodeTime(alQalamIsha, activity.dataBuffer[37],activity.dataBuffer[19],activity.dataBuffer[20]);
        PrayerMethod alQalamSubsadiq = PrayerMethod.getOrCreate(10, activity.displayEnabled);
        activity.decodeTime(alQalamSubsadiq, activity.dataBuffer[43],activity.dataBuffer[31],activity.dataBuffer[32]);

        // Four-slot methods read a first slot, a pair and a last slot; the last three use other
        // addresses in the same order, e.g. kalimaSubeSadiq reads 44, 5, 6 and 45.
        activity.decodeEntry(kalimaFajrMethod, activity.dataBuffer[38],activity.dataBuffer[21],activity.dataBuffer[22], activity.dataBuffer[0]);
        activity.decodeEntry(kalimaDhuharMethod, activity.dataBuffer[39],activity.dataBuffer[23],activity.dataBuffer[24], activity.dataBuffer[1]);
        activity.decodeEntry(kalimaAsrMethod, activity.dataBuffer[40],activity.dataBuffer[25],activity.dataBuffer[26], activity.dataBuffer[2]);
        activity.decodeEntry(kalimaMaghribMethod, activity.dataBuffer[41],activity.dataBuffer[27],activity.dataBuffer[28], activity.dataBuffer[3]);
        activity.decodeEntry(kalimaIshaMethod, activity.dataBuffer[42],activity.dataBuffer[29],activity.dataBuffer[30], activity.dataBuffer[4]);
        activity.decodeEntry(kalimaSubeSadiq, activity.dataBuffer[44],activity.dataBuffer[5],activity.dataBuffer[6], activity.dataBuffer[45]);
        activity.decodeEntry(dhuaFajrMethod, activity.dataBuffer[47],activity.dataBuffer[7],activity.dataBuffer[8], activity.dataBuffer[48]);
        activity.decodeEntry(dhuaDhuharMethod, activity.dataBuffer[49],activity.dataBuffer[9],activity.dataBuffer[10], activity.dataBuffer[50]);
        // Only a newer display carries the byte at 46; otherwise the reversed and special values
        // are left as decodeEntry set them.
        if( activity.isNewDisplay ){
            byte flag = activity.dataBuffer[46];
            // A set bit turns reversed on and special off for its method, and a clear bit only
            // turns reversed off. E.g. flag 20 reverses kalimaAsr (4) and kalimaIsha (16) and
            // clears reversed on the other six.
            if( (flag & 1 ) == 1){
                kalimaFajrMethod.special = false;
                kalimaFajrMethod.reversed = true;
            }else
                kalimaFajrMethod.reversed = false;
            if( (flag & 2 ) == 2){
                kalimaDhuharMethod.special = false;
                kalimaDhuharMethod.reversed = true;
            }else
                kalimaDhuharMethod.reversed = false;
            if( (flag & 4 ) == 4){
                kalimaAsrMethod.special = false;
                kalimaAsrMethod.reversed = true;
            }else
                kalimaAsrMethod.reversed = false;
            if( (flag & 8 ) == 8){
                kalimaMaghribMethod.special = false;
                kalimaMaghribMethod.reversed = true;
            }else
                kalimaMaghribMethod.reversed = false;
            if( (flag & 16 ) == 16){
                kalimaIshaMethod.special = false;
                kalimaIshaMethod.reversed = true;
            }else
                kalimaIshaMethod.reversed = false;
            if( (flag & 32 ) == 32){
                kalimaSubeSadiq.special = false;
                kalimaSubeSadiq.reversed = true;
            }else
                kalimaSubeSadiq.reversed = false;
            if( (flag & 64 ) == 64){
                dhuaFajrMethod.special = false;
                dhuaFajrMethod.reversed = true;
            }else
                dhuaFajrMethod.reversed = false;
            // flag is a signed byte, but & widens it to int with its sign bits, so a stored -128
            // still gives 128 and passes this test.
            if( (flag & 128 ) == 128){
                dhuaDhuharMethod.special = false;
                dhuaDhuharMethod.reversed = true;
            }else
                dhuaDhuharMethod.reversed = false;
        }
        // The success note is set directly, while the list redraw is posted to the UI thread so
        // the adapter shows the new values.
        activity.showMessage(null,"Settings Updated");
        activity.runOnUiThread(new AdapterRefreshTask (activity));

    }

}
