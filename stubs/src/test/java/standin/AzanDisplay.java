// Stand-in for the Bluetooth azan display. It sits on the far end of Robolectric's Bluetooth socket
// (ShadowBluetoothSocket): pair() lists it among the adapter's paired devices, and once the app has
// opened its socket it reads what the app writes and answers as the display does: its version byte
// after 0xAA (0x0A when already connected), its size header after -13, a stored byte after -5 addr,
// stores the pairs of -3 addr data, 'S' (or 'F' once, when asked) after each chart chunk of -4. It
// records everything else it is sent ('H', 71, '+', '-', "$name#", 0xF4 time frames, pings).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.bluetooth.BluetoothConnection;
import app.store.HardwareCommander;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AzanDisplay implements Runnable {
    public static final String ADDRESS = "00:11:22:AA:BB:CC";
    public static final String NAME = "Azan Display";

    /** The version byte it answers on connect, e.g. 21 (extra prayer rows) or 20. */
    public final int version;
    /** The size header it answers to -13: above 8000 a 64K display, else an 8K one. */
    public final int sizeHeader;
    /** Answer 'F' to this chart chunk (counted from 0) once; -1 for never. */
    public volatile int failChunk = -1;

    /** Its settings memory, written by -3 and read by -5; fill it before start(), read it with at(). */
    public final byte[] memory = new byte[256];
    /** Chart chunks taken with 'S', by the offset in their first two bytes. */
    public final Map<Integer, int[]> chart = new ConcurrentSkipListMap<>();
    /** The offset of every chart chunk, in the order it came, failed ones included. */
    public final List<Integer> offsets = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream other = new ByteArrayOutputStream();

    private volatile boolean running = true;
    private final Thread thread = new Thread(this, "azan-display");
    private BluetoothSocket served;
    private PipedInputStream fromApp;
    private PipedOutputStream toApp;
    private boolean connected;
    private int chunks;
    // the command being read and the bytes it still needs
    private int command;
    private int need;
    private final ByteArrayOutputStream args = new ByteArrayOutputStream();

    public AzanDisplay(int version, int sizeHeader) {
        this.version = version;
        this.sizeHeader = sizeHeader;
    }

    /** Turns Bluetooth on and pairs the display with the adapter, so the connect screen lists it. */
    public static BluetoothDevice pair() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Set.of(device)));
        return device;
    }

    /** Pairs it and starts answering on whatever socket the app opens. */
    public AzanDisplay start() {
        pair();
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public synchronized int at(int address) {
        return memory[address] & 0xFF;
    }

    /** Everything the app sent, in order. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /** What it recorded without answering or storing it, in order. */
    public synchronized byte[] other() {
        return other.toByteArray();
    }

    /** Drops the link as a closed socket does: the app's reader thread ends. */
    public void hangUp() throws InterruptedException {
        BluetoothConnection connection = HardwareCommander.getInstance().sender;
        if (connection != null && connection.readerThread != null) {
            BluetoothConnection.ReaderThread reader = connection.readerThread;
            reader.input = new InputStream() {
                @Override
                public int read() throws IOException {
                    throw new IOException("link closed");
                }

                @Override
                public int available() throws IOException {
                    throw new IOException("link closed");
                }
            };
            reader.join(2000);
        }
    }

    /** Drops the link and stops the display. */
    public void close() throws InterruptedException {
        hangUp();
        running = false;
        thread.join(2000);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (running) {
            try {
                follow();
                if (fromApp != null && fromApp.available() > 0) {
                    int n = fromApp.read(buffer, 0, Math.min(buffer.length, fromApp.available()));
                    for (int i = 0; i < n; i++) {
                        take(buffer[i]);
                    }
                } else {
                    Thread.sleep(2);
                }
            } catch (IOException e) {
                fromApp = null; // the link broke; wait for the next socket
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Serves the socket the app holds now; a new socket is a new link, not yet connected. */
    private void follow() {
        BluetoothConnection connection = HardwareCommander.getInstance().sender;
        BluetoothSocket socket = connection == null ? null : connection.socket;
        if (socket != null && socket != served) {
            served = socket;
            fromApp = shadowOf(socket).getOutputStreamSink();
            toApp = shadowOf(socket).getInputStreamFeeder();
            connected = false;
            need = 0;
        }
    }

    private synchronized void take(byte b) throws IOException {
        received.write(b);
        if (need > 0) {
            args.write(b);
            if (--need == 0) {
                complete(args.toByteArray());
            }
            return;
        }
        command = b & 0xFF;
        args.reset();
        switch (command) {
            case 0xAA:
                answer(connected ? 0x0A : version);
                connected = !connected;
                break;
            case 0xF3:
                answer(sizeHeader > 0xFFFF ? new byte[]{(byte) (sizeHeader >> 16), (byte) (sizeHeader >> 8), (byte) sizeHeader}
                        : new byte[]{(byte) (sizeHeader >> 8), (byte) sizeHeader});
                break;
            case 0xFB:
                need = 1;
                break;
            case 0xFD:
                need = 2;
                break;
            case 0xFC:
                need = sizeHeader > 8000 ? 66 : 10;
                break;
            default:
                other.write(b);
        }
    }

    private void complete(byte[] a) throws IOException {
        if (command == 0xFB) {
            answer(memory[a[0] & 0xFF]);
        } else if (command == 0xFD) {
            memory[a[0] & 0xFF] = a[1];
        } else {
            int offset = (a[0] & 0xFF) << 8 | (a[1] & 0xFF);
            offsets.add(offset);
            if (chunks++ == failChunk) {
                answer('F');
                return;
            }
            int[] values = new int[(a.length - 2) / 2];
            for (int i = 0; i < values.length; i++) {
                values[i] = (a[2 + 2 * i] & 0xFF) << 8 | (a[3 + 2 * i] & 0xFF);
            }
            chart.put(offset, values);
            answer('S');
        }
    }

    private void answer(int b) throws IOException {
        answer(new byte[]{(byte) b});
    }

    private void answer(byte[] bytes) throws IOException {
        toApp.write(bytes);
        toApp.flush();
    }
}
