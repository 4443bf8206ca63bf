/*
 * Opens HoroscopeDetailActivity with an Intent shaped like the home card's, carrying a horoscope
 * for DAY, and checks what it shows against the server. The sign comes from LoveTestApp.setSign,
 * and the cached user is cleared so no signed-in user's sign is used. With no sign set, the screen
 * finishes during create and shows a toast. Tapping a compatible-sign chip loads that sign. shows
 * then fetches the same day and sign through DailyHoroscopeTask and compares each section, rating
 * and date range with the views.
 */
package com.torvovan.lovetest.lovetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvovan.lovetest.HoroscopeDetailActivity;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.api.ApiCalls;
import com.torvovan.lovetest.api.DailyHoroscopeTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.DailyHoroscopeEvent;
import com.torvovan.lovetest.fragments.HoroscopeSlideFragment;
import com.torvovan.lovetest.model.HoroscopeModel;
import com.torvovan.lovetest.model.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The horoscope screen: a day's horoscope per sign, the sign's dates, its compatible signs. */
@RunWith(RobolectricTestRunner.class)
public class HoroscopeDetailTest {

    /**
     * Every request and title in this class uses this day, which the title shows as "14 Feb 2024".
     */
    private static final String DAY = "14/02/2024";

    @Rule
    public final TestSupport.Screens screens = new TestSupport.Screens();

    @Before
    public void startServer() {
        TestSupport.server();
        User.clearUser(RuntimeEnvironment.getApplication());   // no signed-in user's sign: the cached user outlives a test
    }

    @Test
    public void showsACompatibleSignsHoroscopeOnAGivenDay() throws Exception {
        // Sign 6, the sign whose compatible signs are checked below. shows takes signs as 1..12,
        // with Libra as 9.
        LoveTestApp.setSign(RuntimeEnvironment.getApplication(), 6);
        HoroscopeDetailActivity screen = screens.start(HoroscopeDetailActivity.class, opened());
        assertEquals("Horoscope, 14 Feb 2024", screen.getTitle().toString());
        // the signs come from signs.php, stored, then read back for Leo
        assertEquals(List.of("Aries", "Libra", "Sagittarius"), chips(screen));

        tap(screen, "Libra");
        // Waits until the heading reads Libra, since that horoscope arrives from the server.
        TestSupport.idleUntil("Libra's horoscope", () -> "Libra".contentEquals(screen.zodiacText.getText()));
        shows(screen, 9, "23 Sep - 22 Oct");
        // The list now holds Libra's compatible signs, Leo among them.
        assertEquals(List.of("Aquarius", "Gemini", "Leo"), chips(screen));

        // opened again, the stored signs give Leo's compatible signs
        HoroscopeDetailActivity again = screens.start(HoroscopeDetailActivity.class, opened());
        assertEquals(List.of("Aries", "Libra", "Sagittarius"), chips(again));
    }

    @Test
    public void withoutASignTheScreenAsksForOne() {
        // Only create() runs, and finishing there must still leave the toast.
        HoroscopeDetailActivity screen = Robolectric.buildActivity(HoroscopeDetailActivity.class, opened()).create().get();
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.horoscope_sign_not_set), ShadowToast.getTextOfLatestToast());
    }

    /** Opened as from the home card, with a horoscope of DAY. */
    private static Intent opened() {
        // The screen takes its day from this model's date. The other fields are not checked.
        HoroscopeModel day = new HoroscopeModel(DAY, "…", "", "", "0", "0", "0", "0");
        return new Intent(RuntimeEnvironment.getApplication(), HoroscopeDetailActivity.class)
                .putExtra(HoroscopeSlideFragment.EXTRA, day);
    }

    /** The screen shows the server's horoscope of sign (1..12) on DAY, in its sections and ratings. */
    private static void shows(HoroscopeDetailActivity screen, int sign, String range) throws Exception {
        ApiCalls calls = new ApiCalls();
        // Fetches DAY in "EN" for the given sign through a separate ApiCalls run.
        JSONObject server = calls.run(new DailyHoroscopeTask(calls.bus, new APIWrapper()), DailyHoroscopeEvent.class,
                DAY, "EN", String.valueOf(sign)).getData();
        // The text has three parts separated by "---" (general, couple and single), and each is
        // trimmed before it is compared.
        String[] sections = server.getString("horoscope").split("---");
        assertEquals(sections[0].trim(), screen.horoscopeText.getText().toString());
        assertEquals(sections[1].trim(), screen.coupleHoroscopeText.getText().toString());
        assertEquals(sections[2].trim(), screen.singleHoroscopeText.getText().toString());
        JSONObject day = server.getJSONObject("dayresume");
        // Ratings arrive as strings in dayresume and must match exactly, with delta 0.
        assertEquals(Float.parseFloat(day.getString("love")), screen.loveRating.getRating(), 0f);
        assertEquals(Float.parseFloat(day.getString("money")), screen.moneyRating.getRating(), 0f);
        assertEquals(Float.parseFloat(day.getString("mood")), screen.moodRating.getRating(), 0f);
        assertEquals(Float.parseFloat(day.getString("work")), screen.workRating.getRating(), 0f);
        assertEquals(range, screen.zodiacDateRange.getText().toString());
    }

    private static List<String> chips(HoroscopeDetailActivity screen) {
        RecyclerView list = screen.compatibilityList;
        // Waits until at least one chip has been laid out.
        TestSupport.idleUntil("the compatible signs", () -> list.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    private static void tap(HoroscopeDetailActivity screen, String sign) {
        RecyclerView list = screen.compatibilityList;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView chip = list.getChildAt(i).findViewById(R.id.text);
            // contentEquals compares the name with the chip's CharSequence without converting it
            // first.
            if (sign.contentEquals(chip.getText())) {
                chip.performClick();
                return;
            }
        }
        // Reached only when no laid-out chip carries the name.
        fail(sign + " is not among the compatible signs");
    }
}
