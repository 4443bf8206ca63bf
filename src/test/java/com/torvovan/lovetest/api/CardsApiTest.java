package com.torvovan.lovetest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.CardsEvent;
import com.torvovan.lovetest.api.events.TogetherBgEvent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

/** Love cards in pages of 8, and the together-since background, whose image the server serves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardsApiTest {

    private final ApiCalls api = new ApiCalls();

    @Test
    public void cardsComeInPages() throws Exception {
        JSONArray first = api.run(new CardsTask(api.bus, new APIWrapper()), CardsEvent.class, "8", "0").getData();
        JSONArray second = api.run(new CardsTask(api.bus, new APIWrapper()), CardsEvent.class, "8", "8").getData();
        assertEquals(8, first.length());
        assertTrue(second.length() > 0);
        assertEquals("9", second.getJSONObject(0).getString("id"));
        Color.parseColor(second.getJSONObject(0).getString("text_color"));
        assertEquals(0, api.run(new CardsTask(api.bus, new APIWrapper()), CardsEvent.class, "8", "80").getData().length());
    }

    @Test
    public void togetherBackgroundIsAnImageOnTheServer() throws Exception {
        String url = api.run(new TogetherSinceBgTask(api.bus, new APIWrapper()), TogetherBgEvent.class).getBackgroundUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("image/png", c.getContentType());
        c.disconnect();
    }
}
