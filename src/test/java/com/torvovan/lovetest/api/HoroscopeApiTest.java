package com.torvovan.lovetest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.DailyHoroscopeEvent;
import com.torvovan.lovetest.api.events.HoroscopeEvent;
import com.torvovan.lovetest.api.events.LoveTestEvent;
import com.torvovan.lovetest.api.events.SignsEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Horoscopes, signs and the love test through the app's tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HoroscopeApiTest {

    private final ApiCalls api = new ApiCalls();

    @Test
    public void todaysHoroscopeIsTheSameByDateAndById() throws Exception {
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        JSONArray list = api.run(new HoroscopeTask(api.bus, new APIWrapper()), HoroscopeEvent.class, today, "EN", "5").getData();
        JSONObject first = list.getJSONObject(0);
        assertEquals(today, first.getString("date"));
        assertEquals(3, first.getString("horoscope").split("---").length);
        Float.parseFloat(first.getJSONObject("dayresume").getString("love"));

        JSONObject daily = api.run(new DailyHoroscopeTask(api.bus, new APIWrapper()), DailyHoroscopeEvent.class, today, "EN", "5").getData();
        JSONObject byId = api.run(new SingleHoroscopeTask(api.bus, new APIWrapper()), DailyHoroscopeEvent.class, first.getString("id"), "EN").getData();
        assertEquals(first.getString("horoscope"), daily.getString("horoscope"));
        assertEquals(first.getString("horoscope"), byId.getString("horoscope"));
        JSONObject other = api.run(new DailyHoroscopeTask(api.bus, new APIWrapper()), DailyHoroscopeEvent.class, today, "EN", "6").getData();
        assertNotEquals(first.getString("id"), other.getString("id"));
    }

    @Test
    public void badDateIsRefused() {
        DailyHoroscopeEvent event = api.run(new DailyHoroscopeTask(api.bus, new APIWrapper()), DailyHoroscopeEvent.class, "31/02/2024", "EN", "5");
        assertFalse(event.isSuccess());
    }

    @Test
    public void twelveSignsWithCompatibilities() throws Exception {
        JSONArray signs = api.run(new SignsTask(api.bus, new APIWrapper()), SignsEvent.class).getData();
        assertEquals(12, signs.length());
        assertEquals("Aquarius", signs.getJSONObject(0).getString("label"));
        assertTrue(signs.getJSONObject(11).getJSONArray("compatibilities").length() > 0);
    }

    private JSONObject loveTest(String type, String you, String him, String sign1, String sign2) {
        return api.run(new LoveTestTask(api.bus, new APIWrapper()), LoveTestEvent.class, type, "EN", you, him, sign1, sign2).getData();
    }

    @Test
    public void loveScoreComesFromTheNamesAndSigns() throws Exception {
        JSONObject names = loveTest("NAMES", "Juliet", "Romeo", "", "");
        int score = names.getInt("score");
        assertTrue(score >= 0 && score <= 100);
        assertFalse(names.getString("love_message").isEmpty());
        assertEquals(score, loveTest("NAMES", "romeo ", "JULIET", "", "").getInt("score"));
        // Gemini (4) and Aquarius (0) are compatible, Gemini and Pisces (1) are not.
        assertEquals((score + 100) / 2, loveTest("NAMES_ZODIAC", "Juliet", "Romeo", "4", "0").getInt("score"));
        assertEquals(score * 3 / 4, loveTest("NAMES_ZODIAC", "Juliet", "Romeo", "4", "1").getInt("score"));
    }
}
