/*
 * Drives jodibulk under Robolectric without asserting anything. It stores the sign-in preferences,
 * builds the launch intent from system properties with defaults, and runs the activity through
 * setup. It then advances the main looper three seconds and walks the content view tree, printing
 * each shown TextView that has an id.
 */
package com.zenvetec.rx777prsszzzhh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start, not a test: opens jodibulk as the game list does, after storing what sign-in stores,
 * lets the countdown tick and prints what the screen shows. Run with `mvn -q test -Dtest=JodibulkStart`,
 * extras from -Dopentime, -Dclosetime, -Dgame, -Dgamename, -Dstarlines.
 */
@RunWith(RobolectricTestRunner.class)
public class JodibulkStart {
    @Test
    public void start() {
        // commit writes synchronously, so the preferences are in place before the activity is
        // created below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("MB", "10").putString("MAB", "10000").putString("wallet", "1000")
                .putString("TOKEN", "sample-token").putString("USERNAME", "sample-user").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), jodibulk.class)
                .putExtra("opentime", System.getProperty("opentime", "23:59"))
                .putExtra("closetime", System.getProperty("closetime", "23:59"))
                .putExtra("game", System.getProperty("game", "1"))
                .putExtra("gamename", System.getProperty("gamename", "Sample Game"))
                .putExtra("starlines", System.getProperty("starlines", "no"));
        jodibulk screen = Robolectric.buildActivity(jodibulk.class, intent).setup().get();
        // Runs the main-looper tasks that fall due within three seconds of simulated time, so
        // delayed countdown updates can fire before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print(screen.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Skips hidden views and views without an id, since getResourceEntryName needs a real
        // resource id.
        if (view instanceof TextView && view.isShown() && view.getId() != View.NO_ID) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, so lines print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
