/*
 * Sends byte commands over the BluetoothConnection held in sender, through one lazily created
 * instance. Every send method returns at once while sender is null, except sendFrame, which still
 * waits. Numbers go out as a two-byte header followed by packed BCD digits. sendFrame and waitAck
 * block the calling thread for 100 ms and 200 ms.
 */
package app.store;

import app.bluetooth.BluetoothConnection;

public class HardwareCommander {
    public static volatile HardwareCommander instance;
    public BluetoothConnection sender;

    public HardwareCommander(){
        if (instance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static HardwareCommander getInstance() {
        if (instance == null) {
            synchronized (HardwareCommander.class) {
                if (instance == null) {
                    instance = new HardwareCommander();
                }
            }
        }
        return instance;
    }

    /**
     * Joins header and data so they go out in one write. It then sleeps 100 ms whether or not
     * anything was written, which spaces consecutive frames apart.
     */
    public void sendFrame(byte[] header, byte[] data)
    {
        byte[] packet = new byte[header.length+data.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(data, 0, packet, header.length, data.length);
        if(sender != null)
            sender.write(packet);

        try {
            Thread.sleep(100);
        }
        catch (Exception e) {
                // Ignore
        }
    }

    // Encodes the number as packed BCD, most significant digits first.
    public void sendNumber(int number, int command)
    {
        // Like the other send methods, nothing is sent without a connection.
        if(sender == null)
            return;

        long num = number;

        byte[] bcdBytes;
        if(num == 0)
        {
             bcdBytes = new byte[]{ 0x00};
        }
        else {

            // Counts decimal digits by repeated division: 1234 gives 4 and 123 gives 3.
            long remaining = num;
            int digitCount = 0;
            while (remaining != 0) {
                remaining = remaining / 10;
                ++digitCount;
            }

            // Two digits fit in each byte, so an odd count rounds up: both 4 digits and 3 digits
            // need 2 bytes.
            int byteCount;
            if (digitCount % 2 == 0) {
                byteCount = digitCount / 2;
            } else {
                byteCount = (digitCount + 1) / 2;
            }
            bcdBytes = new byte[byteCount];

            // Takes digits least significant first, putting even positions in a byte's low nibble
            // and odd positions in its high nibble. For 1234 this builds {0x34, 0x12}, and for 123
            // it builds {0x23, 0x01}.
            for (int i = 0; i < digitCount; ++i) {
                byte digit = (byte) (num % 10);
                if (i % 2 == 0) {
                    bcdBytes[i / 2] = digit;
                } else {
                    bcdBytes[i / 2] |= (byte) (digit << 4);  // odd digits go into the high nibble, combined with the low nibble
                }
                num /= 10;
            }
            // Reverses the byte order so the most significant byte comes first: {0x34, 0x12}
            // becomes {0x12, 0x34}.
            for (int i = 0; i < (byteCount / 2); ++i) {
                byte temp = bcdBytes[i];
                bcdBytes[i] = bcdBytes[byteCount - i - 1];
                bcdBytes[byteCount - i - 1] = temp;
            }
        }

        // The header is the fixed byte 0xF4 followed by the low eight bits of command.
        byte[] start = {((byte) 0x0F4), (byte) command};
        sender.pendingConnect = false;
        sender.connected = false;
        sendFrame(start, bcdBytes);
    }

    public void setBuzzerEnabled(Boolean enable)
    {
        if(sender == null)
            return;

        if(enable)
        {
            byte[] buzzer_enable_command = {(byte) 0x0AA};
            sender.connected = false;
            sender.write(buzzer_enable_command);
        }
        else
        {
            byte[] buzzer_disable_command = {(byte) 0x0AA};
            sender.connected = true;
            sender.write(buzzer_disable_command);
        }
    }

    public void setVibrationEnabled(Boolean enable)
    {
        if(sender == null)
            return;

        if(enable)
        {
            byte[] vibrator_enable_command = {(byte) 0x0AA};
            sender.pendingConnect = false;
            sender.write(vibrator_enable_command);
        }
        else
        {
            byte[] vibrator_disable_command = {(byte) 0x0AA};
            sender.pendingConnect = true;
            sender.write(vibrator_disable_command);
        }
    }

    // Gives the display time to answer the last command before the next one goes out.
    public void waitAck()
    {
        try {
            Thread.sleep(200);
        }
        catch (Exception e) {
                // Ignore
        }
    }

    public void sendPing()
    {
        if(sender == null)
            return;

        byte[] ping_command = {0x02A};
        sender.write(ping_command);
    }
}
