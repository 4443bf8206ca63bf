package com.torvovan.lovetest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.DeletedSpecialDayEvent;
import com.torvovan.lovetest.api.events.NewSpecialDayEvent;
import com.torvovan.lovetest.api.events.SpecialDaysEvent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Special days: Valentine's day always first and kept, the user's own days added and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpecialDaysApiTest {

    private final ApiCalls api = new ApiCalls();
    private final String token = ApiCalls.token(ApiCalls.newUid(), "d@example.com", "google.com");

    private JSONArray days() {
        return api.run(new SpecialDaysTask(api.bus, new APIWrapper()), SpecialDaysEvent.class, token, "en").getData();
    }

    @Test
    public void addAndDeleteADayButNotValentinesDay() throws Exception {
        assertTrue(api.run(new AddSpecialDayTask(api.bus, new APIWrapper()), NewSpecialDayEvent.class,
                token, "First kiss", "29/02", "en").isSuccess());
        JSONArray days = days();
        assertEquals(2, days.length());
        assertEquals("1", days.getJSONObject(0).getString("id"));
        assertEquals("14/02", days.getJSONObject(0).getString("day"));
        assertEquals("29/02", days.getJSONObject(1).getString("day"));

        DeletedSpecialDayEvent valentine = api.run(new DeleteSpecialDayTask(api.bus, new APIWrapper()), DeletedSpecialDayEvent.class, token, "1");
        assertFalse(valentine.isSuccess());
        String id = days.getJSONObject(1).getString("id");
        assertTrue(api.run(new DeleteSpecialDayTask(api.bus, new APIWrapper()), DeletedSpecialDayEvent.class, token, id).isSuccess());
        assertEquals(1, days().length());
    }

    @Test
    public void impossibleDayIsRefused() {
        assertFalse(api.run(new AddSpecialDayTask(api.bus, new APIWrapper()), NewSpecialDayEvent.class,
                token, "Birthday", "31/04", "en").isSuccess());
    }
}
