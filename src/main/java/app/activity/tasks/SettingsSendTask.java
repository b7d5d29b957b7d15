/*
 * Writes every prayer setting to the connected device. The entry calls fill the activity's
 * parallel addressBuffer and dataBuffer at writeIndex; a newer display also gets one byte packing
 * eight reversed flags. The pairs are copied into stagingBuffer by address, then each is sent as
 * its own frame with a pause while progress is reported. At the end the list refresh and an alert
 * are posted to the UI thread.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.AzanSettingsActivity;

import app.prayer.times.PrayerMethod;
import app.store.HardwareCommander;
import app.util.TextHelper;

public final class SettingsSendTask implements Runnable {
    public SettingsSendTask(AzanSettingsActivity azanSettingsActivity) {
        this.activity = azanSettingsActivity;
    }

    public final AzanSettingsActivity activity;

    @Override
    public final void run() {

        activity.runOnUiThread(new ProgressDialogShowTask(activity,"Sending Data"));


        // Reset so this run's pairs start at slot 0; writeIndex then counts the pairs to send.
        activity.writeIndex = 0;

        // The numbers match the slots SettingsWriteTask decodes for the same method; e.g. method 0
        // passes 33 and 11 here and is read back from slots 33, 11 and 12.
        activity.writeEntry(PrayerMethod.getOrCreate(0, activity.displayEnabled),33,11);
        activity.writeEntry(PrayerMethod.getOrCreate(2, activity.displayEnabled),34,13);
        activity.writeEntry(PrayerMethod.getOrCreate(4, activity.displayEnabled),35,15);
        activity.writeEntry(PrayerMethod.getOrCreate(6, activity.displayEnabled),36,17);
        activity.writeEntry(PrayerMethod.getOrCreate(8, activity.displayEnabled),37,19);
        activity.writeEntry(PrayerMethod.getOrCreate(10, activity.displayEnabled),43,31);

        // Kept in locals because their reversed flags are packed into the mask below.
        PrayerMethod kalimaFajrMethod = PrayerMethod.getOrCreate(1, activity.displayEnabled);
        PrayerMethod kalimaDhuharMethod = PrayerMethod.getOrCreate(3, activity.displayEnabled);
        PrayerMethod kalimaAsrMethod = PrayerMethod.getOrCreate(5, activity.displayEnabled);
        PrayerMethod kalimaMaghribMethod = PrayerMethod.getOrCreate(7, activity.displayEnabled);
        PrayerMethod kalimaIshaMethod = PrayerMethod.getOrCreate(9, activity.displayEnabled);
        PrayerMethod kalimaSubeSadiq =  PrayerMethod.getOrCreate(11, activity.displayEnabled);
        PrayerMethod dhuaFajrMethod = PrayerMethod.getOrCreate(12, activity.displayEnabled);
        PrayerMethod dhuaDhuharMethod = PrayerMethod.getOrCreate(13, activity.displayEnabled);

        activity.writeEntryWithTime(kalimaFajrMethod,38,0,21);
        activity.writeEntryWithTime(kalimaDhuharMethod,39,1,23);
        activity.writeEntryWithTime(kalimaAsrMethod,40,2,25);
        activity.writeEntryWithTime(kalimaMaghribMethod,41,3,27);
        activity.writeEntryWithTime(kalimaIshaMethod,42,4,29);
        // In each call here, SettingsWriteTask reads the first number as the first slot, the third
        // as a two-slot pair and the second as the last slot; e.g. 44, 45, 5 pairs with 44, 5, 6
        // and 45.
        activity.writeEntryWithTime(kalimaSubeSadiq,44,45,5);
        activity.writeEntryWithTime(dhuaFajrMethod,47,48,7);
        activity.writeEntryWithTime(dhuaDhuharMethod,49,50,9);

        // Only a newer display gets the byte at address 46, bit 1 for kalimaFajr up to bit 128 for
        // dhuaDhuhar; e.g. only kalimaAsr and kalimaIsha reversed gives 4 | 16 = 20.
        if( activity.isNewDisplay ) {
            byte mask = 0;
            if (kalimaFajrMethod.reversed)
                mask = (byte) (mask | 1);
            if (kalimaDhuharMethod.reversed)
                mask = (byte) (mask | 2);
            if (kalimaAsrMethod.reversed)
                mask = (byte) (mask | 4);
            if (kalimaMaghribMethod.reversed)
                mask = (byte) (mask | 8);
            if (kalimaIshaMethod.reversed)
                mask = (byte) (mask | 16);
            if (kalimaSubeSadiq.reversed)
                mask = (byte) (mask | 32);
            if (dhuaFajrMethod.reversed)
                mask = (byte) (mask | 64);
            // OR-ing 128 makes the byte negative (-128 on its own), but the bit pattern sent is
            // the same.
            if (dhuaDhuharMethod.reversed)
                mask = (byte) (mask | 128);
            // Appended by hand at the current writeIndex, which then advances so the send loop
            // includes it.
            activity.dataBuffer[activity.writeIndex] = mask;
            activity.addressBuffer[activity.writeIndex] = 46;
            activity.writeIndex++;
        }
        // clear the staging buffer
        for (int i = 0; i < 60; i++)
            activity.stagingBuffer[i] = 0;

        // Each pair lands at its own address, so stagingBuffer ends up indexed by address; a
        // repeated address keeps the data written last.
        for (int i = 0; i < activity.writeIndex; i++) {
            activity.stagingBuffer[activity.addressBuffer[i]] = activity.dataBuffer[i];
        }
        // recordCount holds the pair count for the progress math and the log loop.
        activity.recordCount = activity.writeIndex;
        StringBuilder logMessage = TextHelper.newBuilder("Address:data send : ");
        for (int i = 0; i < activity.recordCount; i++) {
            byte[] data = new byte[2];
            data[0] = activity.addressBuffer[i];
            data[1] = activity.dataBuffer[i];
            // One frame per pair: a one-byte command and a two-byte payload of address then data.
            byte[] cmdWriteSht = {-3};
            HardwareCommander.getInstance().sendFrame(cmdWriteSht, data);
            // Three 100 ms sleeps give about 300 ms after each frame; an interrupt only cuts the
            // current sleep short.
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            // %02x prints each byte as two hex digits; e.g. address 46 shows as 2e and data -128
            // as 80.
            logMessage.append(String.format("%02x:%02x,", activity.addressBuffer[i], activity.dataBuffer[i]));
            // Integer percent of pairs sent; e.g. the 5th of 20 gives 25, and the last pair gives
            // 100. With no pairs the loop and its division never run.
            int percent = ((i + 1) * 100) / activity.recordCount;
            String message = percent + " % complete";
            activity.setProgressMessage(message);
        }

        // A newer display gets a closing ping after all pairs.
        if (activity.isNewDisplay)
            HardwareCommander.getInstance().sendPing();

        // showMessage is called directly, while the list refresh and the alert are posted to the
        // UI thread in that order.
        activity.showMessage(null,"Settings Updated");
        activity.runOnUiThread(new AdapterRefreshTask (activity));
        activity.runOnUiThread(new SettingsUpdatedNotifier(activity));
    }

}
