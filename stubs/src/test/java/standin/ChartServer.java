// Stand-in for the chart server and the store page, which can't be reached from here: Python's
// http.server serves the files under stubs/server on this machine, and the app's own settings
// point the chart list and the store page at it.
package standin;

import android.content.Context;

import app.store.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

public final class ChartServer {
    public static final int PORT = 8642;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** Starts the server unless one already answers; it stops with this JVM. */
    public static synchronized void start() throws Exception {
        if (answers()) {
            return;
        }
        Process process = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(PORT),
                "--bind", "127.0.0.1", "--directory", new File("stubs/server").getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
    }

    public static boolean answers() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Points the app's chart list and store page at this server. */
    public static void pointAppHere(Context context) {
        AppPreferences.getInstance().putStringSetting(context, "ChartServerUrl", BASE);
        AppPreferences.getInstance().putStringSetting(context, "StoreUrl", BASE + "/store/apps/details?id=");
    }
}
