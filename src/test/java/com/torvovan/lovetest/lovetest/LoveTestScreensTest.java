/*
 * Robolectric tests that drive the love-test screens (names, names with birth dates, a quiz, and
 * the simple names form) to the result screen and check what it shows against what the local API
 * server answers for the same inputs. Each test clicks through the views and idles the main
 * looper. `result()` opens the result screen that was started, waits out its five-second delay and
 * waits until the result card shows. `server()` asks the same API directly through `ApiCalls`, so
 * expected scores come from the server and are not fixed in the test. The test that points the
 * server URL property elsewhere restores it in `finally`.
 */
package com.torvovan.lovetest.lovetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.activities.LoveTestActivity;
import com.torvovan.lovetest.activities.LoveTestResultActivity;
import com.torvovan.lovetest.activities.QuizzLoveTestActivity;
import com.torvovan.lovetest.activities.SimpleLoveTestActivity;
import com.torvovan.lovetest.api.ApiCalls;
import com.torvovan.lovetest.api.LoveTestTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.LoveTestEvent;
import com.torvovan.lovetest.localserver.LocalApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

/** The love tests by names, by names and birth dates, and by quiz, each to the server's score. */
@RunWith(RobolectricTestRunner.class)
public class LoveTestScreensTest {

    /**
     * The rule supplies `start` and `controller`, which create each screen the tests drive.
     */
    @Rule
    public final TestSupport.Screens screens = new TestSupport.Screens();

    @Before
    public void startServer() {
        // Runs before every test so that both the screens and the direct `server()` calls reach
        // the same API.
        TestSupport.server();
    }

    @Test
    public void namesTestShowsTheServerScoreSharesItAndStartsAgain() throws Exception {
        LoveTestActivity test = screens.start(LoveTestActivity.class, null);
        typeNames(test, "Alice", "Bob");
        test.doneButton.performClick();
        // Gives the screen 300 ms of main-looper time after done, before the skip button is
        // pressed.
        TestSupport.idleFor(300);
        test.skipButton.performClick();

        LoveTestResultActivity result = result(test);
        // The names-only request passes empty signs, so the assertions hold for whatever score and
        // message the server computes.
        JSONObject server = server("NAMES", "", "");
        assertEquals(server.getInt("score") + "%", result.resultPercent.getText().toString());
        assertEquals(server.getString("love_message"), result.resultDesc.getText().toString());
        assertEquals(View.VISIBLE, result.namesLayout.getVisibility());

        // Called just before the share click, which hands the shared file out through a content
        // uri.
        TestSupport.forgetFileProviderRoots();
        result.toolbar.getMenu().findItem(R.id.action_share).getActionView().performClick();
        // The share starts a chooser whose `EXTRA_INTENT` carries the send intent. Its stream must
        // use the app's provider authority and point at a file that is not empty.
        Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.torvovan.lovetest.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertTrue(new File(result.shareFileName).length() > 0);

        // The new-test button leads back to the screen the test came from, here the names screen.
        result.newTestButton.performClick();
        assertEquals(LoveTestActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void namesAndBirthDatesTestShowsBothSignsAndTheServerScore() throws Exception {
        LoveTestActivity test = screens.start(LoveTestActivity.class, null);
        typeNames(test, "Alice", "Bob");
        test.doneButton.performClick();
        TestSupport.idleFor(300);
        // The same picker serves both people: first the user's birth date, which the action bar
        // subtitle echoes in "d MMM yyyy" form.
        DatePicker picker = test.findViewById(R.id.date_picker);
        picker.updateDate(1990, Calendar.MARCH, 25);
        assertEquals("25 Mar 1990", test.getSupportActionBar().getSubtitle());
        test.doneButton.performClick();
        // After done, the picker asks for the partner, and the title names him.
        assertEquals("Birth date of Bob", ((TextView) test.findViewById(R.id.tv_title)).getText().toString());
        picker.updateDate(1992, Calendar.JULY, 30);
        assertEquals("Leo", ((TextView) test.findViewById(R.id.tv_zodiac_sign)).getText().toString());
        test.doneButton.performClick();

        LoveTestResultActivity result = result(test);
        // 25 March gives sign 2 and 30 July gives sign 6 (Leo). The `NAMES_ZODIAC` request passes
        // them as the strings "2" and "6".
        assertEquals(2, (int) result.zodiac1);
        assertEquals(6, (int) result.zodiac2);
        assertEquals(View.VISIBLE, result.zodiacLayout.getVisibility());
        assertEquals(server("NAMES_ZODIAC", "2", "6").getInt("score") + "%", result.resultPercent.getText().toString());
    }

    @Test
    public void aScoreAnsweredAfterTheScreenWasLeftAndReopenedIsShown() throws Exception {
        ActivityController<LoveTestResultActivity> controller = screens.controller(LoveTestResultActivity.class, namesResultIntent());
        // The screen sends its request only after a 5 s delay, so the answer arrives at a screen
        // that has already been left and reopened.
        controller.pause().stop().restart().resume();   // left and reopened before the server is asked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LoveTestResultActivity result = controller.get();
        TestSupport.idleUntil("the result message", () -> result.resultCard.getVisibility() == View.VISIBLE);
        assertEquals(server("NAMES", "", "").getInt("score") + "%", result.resultPercent.getText().toString());
    }

    @Test
    public void anUnreachableServerClosesTheLoadingDialog() throws Exception {
        Intent intent = namesResultIntent();
        // `refusingServer` yields a free local address. Stopping it at once leaves nothing
        // listening there, so the result screen's request fails to connect.
        HttpServer down = TestSupport.refusingServer();
        // The real URL is saved so that `finally` puts it back for the other tests, even if an
        // assertion fails.
        String real = System.getProperty(LocalApiServer.URL_PROPERTY);
        System.setProperty(LocalApiServer.URL_PROPERTY, TestSupport.url(down));
        down.stop(0);   // nothing listens there any more: the request fails to connect
        try {
            LoveTestResultActivity result = screens.start(LoveTestResultActivity.class, intent);
            // The loading dialog is up while the request is pending. After the 5 s delay the
            // failed request must dismiss it.
            assertTrue(result.loadingDialog.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            TestSupport.idleUntil("the loading dialog closed", () -> !result.loadingDialog.isShowing());
        } finally {
            System.setProperty(LocalApiServer.URL_PROPERTY, real);
        }
    }

    @Test
    public void namesOfLessThanThreeLettersAreRefused() {
        SimpleLoveTestActivity test = screens.start(SimpleLoveTestActivity.class, null);
        // With no names at all, done only shows the `toast_valid` toast.
        test.doneButton.performClick();
        assertEquals(test.getString(R.string.toast_valid), ShadowToast.getTextOfLatestToast());
        // "Al" has two letters, so done starts no screen.
        typeNames(test, "Alice", "Al");
        test.doneButton.performClick();
        assertNull(shadowOf(test).getNextStartedActivity());

        typeNames(test, "Alice", "Bob");
        test.doneButton.performClick();
        Intent started = shadowOf(test).getNextStartedActivity();
        // An accepted form passes the partner's name under `HISNAME` and the test type
        // `LOVETEST_SIMPLE` under `LOVETEST`.
        assertEquals("Bob", started.getStringExtra(LoveTestResultActivity.HISNAME));
        assertEquals(LoveTestResultActivity.LOVETEST_SIMPLE, started.getIntExtra(LoveTestResultActivity.LOVETEST, 0));
    }

    @Test
    public void quizRunsToItsResultAndStartsAgain() throws Exception {
        QuizzLoveTestActivity quiz = screens.start(QuizzLoveTestActivity.class, null);
        typeNames(quiz, "Alice", "Bob");
        quiz.doneButton.performClick();
        TestSupport.idleFor(300);
        int total = 0;
        // There are 19 questions. Each pass waits until the counter reads "n/19", picks the first
        // score option and adds that question's first score to the total.
        for (int i = 0; i < 19; i++) {
            String shown = (i + 1) + "/19";
            TestSupport.idleUntil("question " + shown, () -> shown.contentEquals(((TextView) quiz.findViewById(R.id.tv_count)).getText()));
            quiz.findViewById(R.id.score_layout_0).performClick();
            total += quiz.questions.get(i).getScores()[0];
            quiz.doneButton.performClick();
        }

        LoveTestResultActivity result = result(quiz);
        // The expected score is the server's names score divided by 10, plus the mean of the
        // picked scores, both with integer division. For example, a server score of 70 and a total
        // of 95 give 7 + 5 = 12%.
        int score = server("NAMES", "", "").getInt("score") / 10 + total / 19;
        assertEquals(score + "%", result.resultPercent.getText().toString());
        result.newTestButton.performClick();
        assertEquals(QuizzLoveTestActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    /** The result screen's intent for Alice and Bob by names. */
    private Intent namesResultIntent() {
        // Repeats the first test's steps up to skip, but returns the started intent without
        // opening the result screen.
        LoveTestActivity test = screens.start(LoveTestActivity.class, null);
        typeNames(test, "Alice", "Bob");
        test.doneButton.performClick();
        TestSupport.idleFor(300);
        test.skipButton.performClick();
        return shadowOf(test).getNextStartedActivity();
    }

    private static void typeNames(Activity screen, String yours, String his) {
        ((EditText) screen.findViewById(R.id.your_name)).setText(yours);
        ((EditText) screen.findViewById(R.id.partner_name)).setText(his);
    }

    /** Opens the result screen that screen started and waits for its score and message. */
    private LoveTestResultActivity result(Activity screen) {
        // Fails unless the screen's last started activity is the result screen, then opens that
        // screen with the same intent.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoveTestResultActivity.class.getName(), intent.getComponent().getClassName());
        LoveTestResultActivity result = screens.start(LoveTestResultActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the screen asks the server 5 s after it opens
        // The result card becomes visible once the server's answer has been applied, so the score
        // and message can be read after this.
        TestSupport.idleUntil("the result message", () -> result.resultCard.getVisibility() == View.VISIBLE);
        return result;
    }

    /** What the server answers Alice and Bob (with these signs). */
    private static JSONObject server(String type, String sign1, String sign2) {
        // Runs `LoveTestTask` through `ApiCalls` with language "EN" and the names Alice and Bob,
        // and returns the data of the `LoveTestEvent` it yields.
        ApiCalls calls = new ApiCalls();
        return calls.run(new LoveTestTask(calls.bus, new APIWrapper()), LoveTestEvent.class,
                type, "EN", "Alice", "Bob", sign1, sign2).getData();
    }
}
