/*
 * Fetches card pages through CardsTask, given a page size and an offset, and checks page lengths
 * and the first card of the second page.
 */
package com.torvovan.lovetest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.CardsEvent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Love cards in pages of 8: the editor asks for the next page from the number of cards it lists. */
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
        // Offset 8 starts at the card with id 9, so ids carry on from the first page.
        assertEquals("9", second.getJSONObject(0).getString("id"));
        // parseColor throws on text it cannot read, so this line fails the test unless text_color
        // is a valid colour.
        Color.parseColor(second.getJSONObject(0).getString("text_color"));
        // Offset 80 lies past the last card and yields an empty array rather than an error.
        assertEquals(0, api.run(new CardsTask(api.bus, new APIWrapper()), CardsEvent.class, "8", "80").getData().length());
    }
}
