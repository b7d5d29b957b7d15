package app.store;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the downloaded charts and times in app-private files, each holding one Java-serialized
 * object, so every save and read method here shares one format.
 */
public class ChartFileReader {
    public static volatile ChartFileReader instance;

    public ChartFileReader(){
        if (instance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * Double-checked locking, which relies on instance being volatile.
     */
    public static ChartFileReader getInstance() {
        if (instance == null) {
            synchronized (ChartFileReader.class) {
                if (instance == null) {
                    instance = new ChartFileReader();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the file with the object, which must be Serializable; a failure is logged and the
     * old file may be lost.
     */
    public void saveToFile(Context ctx, Object value, String filename) {
        try (ObjectOutputStream out = new ObjectOutputStream(ctx.openFileOutput(filename, Context.MODE_PRIVATE))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text goes through the object serializer, so the file holds a serialized String rather
     * than plain text and must be read back with readFile.
     */
    public void writeFile(Context ctx, String text, String filename) {
        saveToFile(ctx, text, filename);
    }

    /**
     * The stored object, or null when the file is missing or unreadable.
     */
    public static Object readFromFile(Context ctx, String filename) {
        // Every exception, from a missing file to a stored class that no longer matches, ends in
        // null, so the caller must handle null before casting.
        try (ObjectInputStream in = new ObjectInputStream(ctx.openFileInput(filename))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object readFile(Context ctx, String filename) {
        return readFromFile(ctx, filename);
    }
}
