/*
 * Exercises jodibulk under Robolectric against a MockWebServer. Each test stores the sign-in
 * preferences, opens the screen with an intent like the game list's, and types amounts and picks.
 * It then checks the rows, totals, toasts and the JSON that reaches the server. setUp points
 * game.server.url at the mock before any screen opens, since getRetrofit reads that property on
 * each call. A response must be enqueued before confirm, which polls until the progress view is
 * gone.
 */
package com.zenvetec.rx777prsszzzhh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class JodibulkTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and port.
     */
    private final MockWebServer server = new MockWebServer();
    private jodibulk screen;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("game.server.url", server.url("/").toString());
        // Defaults are minimum bid 10, maximum 1000 and wallet 500, per the toasts below; tests
        // overwrite single keys through store.
        store("MB", "10", "MAB", "1000", "wallet", "500", "TOKEN", "tok", "USERNAME", "user");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void store(String... pairs) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Takes key, value pairs, so the argument count must be even.
        for (int i = 0; i < pairs.length; i += 2) editor.putString(pairs[i], pairs[i + 1]);
        editor.commit();
    }

    /** Opens the screen as the game list does; "24:00" is the end of today, always ahead. */
    private void open(String opentime, String closetime, String starlines) {
        // game is fixed at 7 and gamename at Day Game, which the sent JSON is compared against.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), jodibulk.class)
                .putExtra("opentime", opentime).putExtra("closetime", closetime).putExtra("game", "7")
                .putExtra("gamename", "Day Game").putExtra("starlines", starlines);
        screen = Robolectric.buildActivity(jodibulk.class, intent).setup().get();
    }

    private void open() {
        // Leaves starlines unset; the submit test passes yes and expects starline in the starline
        // field.
        open("24:00", "24:00", null);
    }

    /**
     * Setting the pick text alone adds a row: the tests expect each call to add a row and clear
     * edittext2 with no button press.
     */
    private void pick(String amount, String pick) {
        this.<TextView>view(R.id.edittext1).setText(amount);
        this.<TextView>view(R.id.edittext2).setText(pick);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) screen.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    /**
     * Column 0 holds the pick and column 1 the amount, per the assertions below.
     */
    private String rowText(int list, int row, int column) {
        return ((TextView) ((ViewGroup) this.<ViewGroup>view(list).getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /**
     * Child 2 of a row is its delete control, as these tests use it.
     */
    private void delete(int row) {
        ((ViewGroup) this.<ViewGroup>view(R.id.parent_layout).getChildAt(row)).getChildAt(2).performClick();
    }

    /** Confirms in the panel and waits for the screen to take the server's answer. */
    private void confirm() throws InterruptedException {
        view(R.id.confirm).performClick();
        // Polls up to 250 times at 20 ms, about five seconds. The answer arrives off the test
        // thread and Retrofit posts its callback to the main looper, which runs only when idled
        // here.
        for (int i = 0; i < 250 && view(R.id.progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here when no answer came, rather than letting later asserts read an older toast.
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void opensWithGameNameCountdownAndSubmitDisabled() {
        open();
        assertEquals("Day Game", text(R.id.gnaam));
        assertEquals("Day Game", text(R.id.namee));
        // The message argument shows the actual text when the HH:MM:SS pattern does not match.
        assertTrue(text(R.id.timer1), text(R.id.timer1).matches("लास्ट टाइम : \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, view(R.id.timer1).getVisibility());
        String before = text(R.id.timer1);
        // Two simulated seconds must change the text, so the countdown has to keep updating after
        // setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(before, text(R.id.timer1));
        assertFalse(view(R.id.submitted).isEnabled());
    }

    @Test
    public void addingAPickShowsBothRowsAndTotals() {
        open();
        pick("10", "12");
        // Amounts 10 + 20 give 30 points, and wallet 500 minus 30 leaves 470 in after.
        pick("20", "45");
        assertEquals(2, this.<ViewGroup>view(R.id.parent_layout).getChildCount());
        assertEquals("45", rowText(R.id.parent_layout, 1, 0));
        assertEquals("20", rowText(R.id.parent_layout, 1, 1));
        assertEquals("45", rowText(R.id.parent_layout1, 1, 0));
        assertEquals("20", rowText(R.id.parent_layout1, 1, 1));
        assertEquals("2", text(R.id.bid));
        assertEquals("2", text(R.id.totalbid));
        assertEquals("30", text(R.id.points));
        assertEquals("30", text(R.id.totalpoint));
        assertEquals("500", text(R.id.wallett));
        assertEquals("470", text(R.id.after));
        assertEquals("", text(R.id.edittext2));
        assertTrue(view(R.id.submitted).isEnabled());
    }

    @Test
    public void entryMistakesAddNoRow() {
        open();
        // Each case must toast its message and still clear the pick; 99999999999 is past the int
        // range and expects Invalid amount.
        String[][] cases = {{"", "Fill Amount"}, {"0", "Fill Amount"}, {"5", "Minimum Point Bid is 10 Rs"},
                {"99999999999", "Invalid amount"}};
        for (String[] c : cases) {
            pick(c[0], "12");
            assertEquals(c[1], toast());
            assertEquals("", text(R.id.edittext2));
        }
        // A non-numeric minimum also rejects the pick, leaving no rows and submit disabled.
        store("MB", "ten");
        pick("10", "12");
        assertEquals("Invalid amount", toast());
        assertEquals(0, this.<ViewGroup>view(R.id.parent_layout).getChildCount());
        assertFalse(view(R.id.submitted).isEnabled());

        // An unreadable wallet still adds the row, so bid becomes 1, but it toasts a warning.
        store("MB", "10", "wallet", "none");
        pick("10", "12");
        assertEquals("Invalid wallet amount", toast());
        assertEquals("1", text(R.id.bid));
    }

    @Test
    public void deletingARowDropsItFromTotalsAndFromWhatIsSent() throws Exception {
        open();
        pick("10", "12");
        pick("20", "45");
        pick("10", "12");
        // Removes the first 10 on 12, leaving 45/20 and 12/10: 30 points, and 500 − 30 = 470
        // after.
        delete(0);
        assertEquals(2, this.<ViewGroup>view(R.id.parent_layout).getChildCount());
        assertEquals(2, this.<ViewGroup>view(R.id.parent_layout1).getChildCount());
        assertEquals("45", rowText(R.id.parent_layout1, 0, 0));
        assertEquals("2", text(R.id.totalbid));
        assertEquals("30", text(R.id.points));
        assertEquals("470", text(R.id.after));

        server.enqueue(new MockResponse().setBody("{\"status\":false,\"message\":\"Market closed\"}"));
        confirm();
        String sent = server.takeRequest().getBody().readUtf8();
        // The trailing commas pin whole values: amounts 20,10 pair with jodi 45,12 in row order.
        assertTrue(sent, sent.contains("\"amount\":\"20,10\",") && sent.contains("\"jodi\":\"45,12\","));
        // A false status shows the server's message as the toast.
        assertEquals("Market closed", toast());

        // Deleting row 1 before row 0 keeps both indices valid as rows go.
        delete(1);
        delete(0);
        assertEquals("0", text(R.id.bid));
        assertEquals("500", text(R.id.after));
        assertFalse(view(R.id.submitted).isEnabled());
    }

    @Test
    public void reviewPanelOpensAndCancelBringsBackTheBar() {
        open();
        pick("10", "12");
        // submitted opens the panel visible1 and hides the bar loco3; clear reverses both.
        view(R.id.submitted).performClick();
        assertEquals(View.VISIBLE, view(R.id.visible1).getVisibility());
        assertEquals(View.GONE, view(R.id.loco3).getVisibility());
        view(R.id.clear).performClick();
        assertEquals(View.GONE, view(R.id.visible1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.loco3).getVisibility());
    }

    @Test
    public void submitSendsTheBidsAndReturnsToTheMainScreen() throws Exception {
        open("24:00", "24:00", "yes");
        pick("10", "12");
        pick("20", "45");
        view(R.id.submitted).performClick();
        // Enqueuing after the click works, because the request is only sent on confirm.
        server.enqueue(new MockResponse().setBody("{\"status\":true,\"message\":\"ok\"}"));
        confirm();
        // The body must match exactly: fields follow GameResultSendData's declared order, unused
        // slots are empty strings, and starlines yes becomes starline.
        assertEquals("{\"token\":\"tok\",\"username\":\"user\",\"amount\":\"10,20\",\"game\":\"7\","
                        + "\"gamename\":\"Day Game\",\"digit\":\"\",\"pana\":\"\",\"session\":\"\","
                        + "\"jodi\":\"12,45\",\"sangam\":\"\",\"starline\":\"starline\"}",
                server.takeRequest().getBody().readUtf8());
        assertEquals("Successfully Bid !", toast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main_Screen.class.getName(), next.getComponent().getClassName());
        // Exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void submitChecksStopBeforeAnyRequest() throws Exception {
        open();
        // Confirming with no rows toasts No Input and sends nothing.
        confirm();
        assertEquals("No Input", toast());
        pick("10", "12");
        pick("10", "45");
        String[][] cases = {{"MB", "50", "Minimum Point Bid is 50 Rs"}, {"MAB", "15", "Maximum Point Bid is 15 Rs"},
                {"MAB", "many", "Invalid number format"}};
        for (String[] c : cases) {
            // Both limits are reset each round so only one key is off. The two bids of 10 total
            // 20, which is under a minimum of 50 and over a maximum of 15.
            store("MB", "10", "MAB", "1000", c[0], c[1]);
            confirm();
            assertEquals(c[2], toast());
        }
        // None of the rejected confirms reached the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void afterTheOpenTimeTheTimerHidesAndSubmitIsTimeUp() throws Exception {
        // Open time 00:00 has already passed, so the timer is hidden and confirm gives Time Up
        // without a request.
        open("00:00", "24:00", null);
        assertEquals(View.GONE, view(R.id.timer1).getVisibility());
        pick("10", "12");
        confirm();
        assertEquals("Time Up !", toast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void failedSubmitKeepsTheRows() throws Exception {
        open();
        pick("10", "12");
        // A 500 answer toasts its code; then, with the server shut down, the call fails outright
        // and toasts Network Error with the cause.
        server.enqueue(new MockResponse().setResponseCode(500));
        confirm();
        assertEquals("Error: 500", toast());
        server.shutdown();
        confirm();
        assertTrue(toast(), toast().startsWith("Network Error: "));
        // Neither failure clears the row or leaves the screen.
        assertEquals(1, this.<ViewGroup>view(R.id.parent_layout).getChildCount());
        assertFalse(screen.isFinishing());
    }
}
