package com.galvolix.praytime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.function.BooleanSupplier;

/** What the screen tests share: waiting on the main looper and finding buttons by their text. */
public final class Screens {

    /** Runs the main looper while background work goes on, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second budget; a condition that never holds fails the test with "timed out" rather
        // than hanging it.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs whatever background work has posted to the main thread, so the
            // condition sees those results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition fails, so a condition that becomes
            // true on the last pass still passes.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // Gives background threads time to post more work between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The button at or under view whose text is the given text, or null. */
    public static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // Only view groups are searched further; children are tried in order, depth first, and the
        // first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
