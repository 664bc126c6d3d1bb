/*
 * Reads the engine calls as message text from Robolectric's captured log under the tag
 * BrireNex_cpp, polls for one while running the main looper, and finds views in a tree by type and
 * optional text.
 */
package org.BrireNex.lib;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * What the engine stand-in was called with, and small view look-ups for the tests.
 */
public class EngineLog {
    /**
     * Builds a new list on every call, so it includes lines logged since an earlier call;
     * ShadowLog.clear() empties it.
     */
    public static List<String> lines() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BrireNex_cpp")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Waits up to 5 s, running the main looper, for an engine call that starts with prefix. */
    public static String await(String prefix) {
        // 100 rounds with a 50 ms sleep give the roughly 5 s limit; each round first runs pending
        // main-looper tasks so that posted calls can log, then scans every line, including lines
        // logged before await was called.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            for (String line : lines()) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        // fail throws an AssertionError, so the null return is never reached.
        fail("engine never got " + prefix + " in " + lines());
        return null;
    }

    public static <T extends View> T find(View root, Class<T> type, String text) {
        // When text is given, a type match is cast to TextView, so text may only be used with
        // TextView types such as Button or EditText; the first match depth-first wins, and null
        // means none was found.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
