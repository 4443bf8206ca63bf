/*
 * Robolectric tests of the main screen against the local API server. They cover the home tab with
 * its sign sheet and daily horoscope card, the bottom-navigation tabs and back, log-out and
 * account deletion on the profile, a profile picture that arrives after the screen is closed, and
 * two horoscope failures that show the retry card. `setUp` resets the static horoscope, the
 * background flag and the cached user, because these outlive a single test. Tests that point the
 * server URL property at another server restore it in `finally`. Small helpers start the screen,
 * test whether a view is visible and click a tab.
 */
package com.torvovan.lovetest.main;

import static com.torvovan.lovetest.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.torvovan.lovetest.HoroscopeDetailActivity;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.activities.V3_MainActivity;
import com.torvovan.lovetest.localserver.LocalApiServer;
import com.torvovan.lovetest.model.HoroscopeModel;
import com.torvovan.lovetest.model.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


/** The start screen: home with the horoscope card and the sign sheet, the tabs, the profile's log out and delete. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Provides `screens.start` and `screens.close` for the main screen in each test.
     */
    @Rule
    public final TestSupport.Screens screens = new TestSupport.Screens();

    @Before
    public void setUp() {
        // Started before every test, since each main screen asks the server for its session, user
        // or horoscope.
        TestSupport.server();
        // the cached horoscope and background live in statics for the whole process, as in the app
        LoveTestApp.horoscopeModel = null;
        // With the flag false, the first test can wait until the together-since background has
        // been loaded again.
        LoveTestApp.togetherBgLoaded = false;
        User.clearUser(RuntimeEnvironment.getApplication());   // the signed-in user is cached in a static too
    }

    private V3_MainActivity start() {
        return screens.start(V3_MainActivity.class, null);
    }

    /**
     * Yields false both when the view is missing from the current layout and when it is hidden, so
     * checks across tabs never dereference null.
     */
    private static boolean shown(V3_MainActivity a, int id) {
        return a.findViewById(id) != null && a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks a bottom-navigation item, then idles 50 ms so the navigation has settled before the
     * test asserts on it.
     */
    private static void tab(V3_MainActivity a, int item) {
        a.findViewById(item).performClick();
        TestSupport.idleFor(50);
    }

    @Test
    public void startOpensASessionAndASignLoadsItsHoroscope() {
        V3_MainActivity home = start();
        // The uid turns non-empty once the anonymous sign-in completes. With no sign chosen, the
        // home tab shows the set-sign card.
        idleUntil("the anonymous session", () -> !LoveTestApp.getUid(home).isEmpty());
        idleUntil("the together-since background", () -> LoveTestApp.togetherBgLoaded);
        assertTrue(shown(home, R.id.set_sign_card));

        home.findViewById(R.id.set_sign).performClick();
        idleUntil("the sign sheet", () -> home.bottomSheetDialog != null && home.bottomSheetDialog.isShowing());
        // The sheet's root view is kept so that a second sign can be clicked on the same sheet
        // after the first.
        View sheet = home.bottomSheetDialog.findViewById(R.id.lyt_scorpio).getRootView();
        sheet.findViewById(R.id.lyt_scorpio).performClick();
        idleUntil("the horoscope card", () -> shown(home, R.id.daily_horoscope_card));
        // The first sign's model is kept to compare by identity after the second sign loads.
        HoroscopeModel scorpio = LoveTestApp.horoscopeModel;

        // another sign: the fresh answer replaces the cached horoscope on the card
        sheet.findViewById(R.id.lyt_leo).performClick();
        idleUntil("the new horoscope card", () -> shown(home, R.id.daily_horoscope_card));
        // Leo is stored as sign 6, the same numbering the love-test result uses.
        assertEquals(6, LoveTestApp.getSign(home));
        assertEquals("Leo", ((TextView) home.findViewById(R.id.tv_zodiac_sign)).getText().toString());
        assertNotSame(scorpio, LoveTestApp.horoscopeModel);
        assertEquals(LoveTestApp.horoscopeModel.getHoroscope(),
                ((TextView) home.findViewById(R.id.tv_horoscope)).getText().toString());

        // A click on the horoscope card opens the detail screen.
        home.findViewById(R.id.daily_horoscope_card).performClick();
        assertEquals(HoroscopeDetailActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchAndBackReturnsHomeThenCloses() {
        V3_MainActivity a = start();
        tab(a, R.id.action_memories);
        assertEquals(R.id.memories_fragment, a.navController.getCurrentDestination().getId());
        tab(a, R.id.action_profile);
        assertEquals(R.id.profile_fragment, a.navController.getCurrentDestination().getId());
        // A signed-out profile tab shows the not-connected card.
        assertTrue(shown(a, R.id.not_connected_card));

        // The first back from the profile returns to home and reselects the home item. The second
        // back, from home, finishes the screen.
        a.onBackPressed();
        TestSupport.idleFor(50);
        assertEquals(R.id.home_fragment, a.navController.getCurrentDestination().getId());
        assertEquals(R.id.action_home, a.bottomNavigation.getSelectedItemId());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void signedInUserIsShownThenLogsOutAndDeletesAccount() {
        // Signs in before the screen starts, so the resume refresh finds a user to load.
        TestSupport.signIn("maria@example.com", "Maria Main");
        V3_MainActivity a = start();
        // the user refresh on resume (user.php) names her on the home header
        idleUntil("the refreshed user", () -> "Maria".equals(((TextView) a.findViewById(R.id.love_1_name)).getText().toString()));

        tab(a, R.id.action_profile);
        assertEquals("Maria Main", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        a.findViewById(R.id.menu_logout).performClick();
        // Log-out asks for confirmation in a dialog whose confirm button is `alert_button`.
        TextView confirm = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_button);
        confirm.performClick();
        idleUntil("the signed-out profile", () -> shown(a, R.id.not_connected_card));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Passes whether the cached user was cleared or is kept but marked as logged out.
        assertFalse(User.getInstance(a) != null && User.getInstance(a).isLoggedIn());

        // A second user signs in on a fresh screen to test deletion apart from the log-out above.
        TestSupport.signIn("paul@example.com", "Paul Gone");
        V3_MainActivity b = start();
        tab(b, R.id.action_profile);
        idleUntil("the signed-in profile", () -> shown(b, R.id.connected_card));
        b.findViewById(R.id.menu_delete_account).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_button)).performClick();
        // delete-account.php answers, then the profile signs out
        idleUntil("the deleted account signed out", () -> shown(b, R.id.not_connected_card));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void leavingHomeBeforeTheProfilePictureArrivesDoesNotCrash() throws Exception {
        // A small valid PNG for the picture context to send.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The latch holds the picture response until the test has closed the screen, or for at
        // most 10 s.
        CountDownLatch left = new CountDownLatch(1);
        // `refusingServer` gives a local server that this test extends with a single picture path.
        HttpServer pictures = TestSupport.refusingServer();
        pictures.createContext("/lena.png", exchange -> {
            try {
                left.await(10, TimeUnit.SECONDS);   // the picture is sent once the screen is gone
            } catch (InterruptedException e) {
                // Restores the interrupt flag, then still sends the picture.
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        try {
            User user = TestSupport.signIn("lena@example.com", "Lena Leaves");
            // The stored user's image now points at the slow server. `updateUser` stores her as
            // JSON, which the home screen reads when it starts.
            user.setImage(TestSupport.url(pictures) + "lena.png");
            User.updateUser(RuntimeEnvironment.getApplication(), new Gson().toJson(user));

            V3_MainActivity home = start();
            // The screen is closed before the picture is released, so the image arrives for a
            // screen that no longer exists.
            screens.close(home);
            left.countDown();
            // Gives the picture a second to arrive and be handled. The test passes if nothing
            // throws.
            TestSupport.idleFor(1000);
        } finally {
            pictures.stop(0);
        }
    }

    @Test
    public void aHoroscopeAnswerWithNoEntriesShowsTheRetryCard() throws Exception {
        HttpServer empty = TestSupport.refusingServer();
        empty.createContext("/horoscope.php", exchange -> {
            // A successful answer with an empty data array, so the app has no horoscope entry to
            // show.
            byte[] body = "{\"success\":\"1\",\"message\":\"ok\",\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        String real = System.getProperty(LocalApiServer.URL_PROPERTY);
        System.setProperty(LocalApiServer.URL_PROPERTY, TestSupport.url(empty));
        try {
            // Sign 2 is stored before start, so home asks for the horoscope at once.
            LoveTestApp.setSign(RuntimeEnvironment.getApplication(), 2);
            V3_MainActivity home = start();
            idleUntil("the retry card", () -> shown(home, R.id.wrong_data_card));
        } finally {
            System.setProperty(LocalApiServer.URL_PROPERTY, real);
            empty.stop(0);
        }
    }

    @Test
    public void aServerFailureShowsTheRetryCard() throws Exception {
        // No path is added to this server, so the horoscope request fails.
        HttpServer failing = TestSupport.refusingServer();
        String real = System.getProperty(LocalApiServer.URL_PROPERTY);
        System.setProperty(LocalApiServer.URL_PROPERTY, TestSupport.url(failing));
        try {
            LoveTestApp.setSign(RuntimeEnvironment.getApplication(), 2);
            V3_MainActivity home = start();
            idleUntil("the retry card", () -> shown(home, R.id.wrong_data_card));

            // The real URL comes back before retry, so the retry reaches the working server. Sign
            // 2 then shows as Aries.
            System.setProperty(LocalApiServer.URL_PROPERTY, real);
            home.findViewById(R.id.retry).performClick();
            idleUntil("the horoscope after retry", () -> shown(home, R.id.daily_horoscope_card));
            assertEquals("Aries", ((TextView) home.findViewById(R.id.tv_zodiac_sign)).getText().toString());
        } finally {
            // Restored again in case an assertion failed before the in-line restore.
            System.setProperty(LocalApiServer.URL_PROPERTY, real);
            failing.stop(0);
        }
    }
}
