package shared.common.util.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.prayer.core.events.EventType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's event bus and string serializer. Events stay inside the app: receivers are kept here,
 * not registered with the system, and are called on the main thread because they touch views.
 */
public final class EventLogger {

    /**
     * Insertion order makes delivery follow registration order. Every access to either map holds
     * the lock on receivers.
     */
    public static final Map<BroadcastReceiver, EventType> receivers = new LinkedHashMap<>();
    /**
     * The context each receiver registered with, handed back to it on delivery. It is added and
     * removed together with its receivers entry.
     */
    public static final Map<BroadcastReceiver, Context> contexts = new HashMap<>();

    /** Registers a receiver for one event type. */
    public static void registerReceiver(Context context, EventType type, BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.put(receiver, type);
            contexts.put(receiver, context);
        }
    }

    /** Unregisters a receiver; one that is not registered is ignored. */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
            contexts.remove(receiver);
        }
    }

    /** Sends an event whose data become the intent's byte-array extras. */
    public static void sendEvent(Context context, EventType type, HashMap<String, byte[]> data) {
        // The action is the event type's name. An empty map sends an intent with no extras; a null
        // map throws here, before anything is posted.
        final Intent intent = new Intent(type.name());
        for (Map.Entry<String, byte[]> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            // Targets are gathered under the lock and called outside it. A receiver that registers
            // or unregisters during delivery then does not change the map being iterated.
            ArrayList<BroadcastReceiver> targets = new ArrayList<>();
            synchronized (receivers) {
                for (Map.Entry<BroadcastReceiver, EventType> entry : receivers.entrySet()) {
                    // Enum identity comparison. A receiver holds one type only, and registering it
                    // again replaces that type.
                    if (entry.getValue() == type) {
                        targets.add(entry.getKey());
                    }
                }
            }
            for (BroadcastReceiver receiver : targets) {
                Context target;
                synchronized (receivers) {
                    target = contexts.get(receiver);
                }
                // A receiver unregistered by an earlier one in this delivery is skipped.
                if (target != null) {
                    receiver.onReceive(target, intent);
                }
            }
        });
    }

    /** Reads a byte-array extra as an unsigned big-endian number; 0 when it is missing. */
    public static long readLongExtra(String key, Intent intent) {
        byte[] bytes = intent.getByteArrayExtra(key);
        long value = 0;
        if (bytes != null) {
            for (byte b : bytes) {
                // Each byte shifts in unsigned, so {0x01, 0x2C} reads 300. An empty array reads 0,
                // and beyond eight bytes only the last eight remain.
                value = (value << 8) | (b & 0xFF);
            }
        }
        return value;
    }

    /** Serializes an object to a Base64 string. */
    public static String serialize(Serializable value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        // NO_WRAP keeps the text on one line. deserialize decodes with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /** Reads back an object written by serialize. */
    public static Object deserialize(String value) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)))) {
            return in.readObject();
        }
    }
}
