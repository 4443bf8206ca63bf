package com.torvovan.lovetest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.DeletedMemoryEvent;
import com.torvovan.lovetest.api.events.MemoriesLoadedEvent;
import com.torvovan.lovetest.api.events.MoreMemoriesLoadedEvent;
import com.torvovan.lovetest.api.events.NewMemoryEvent;
import com.torvovan.lovetest.api.events.NewMemoryImageEvent;
import com.torvovan.lovetest.api.events.UpdatedMemoryEvent;
import com.torvovan.lovetest.model.MemoryImageModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Memories with their images: list order and paging, add, image, update, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MemoriesApiTest {

    private final ApiCalls api = new ApiCalls();

    private JSONArray page(String token, String order, String offset) {
        return api.run(new MemoriesTask(api.bus, new APIWrapper()), MemoriesLoadedEvent.class, token, order, "1", offset, "en").getData();
    }

    @Test
    public void memoriesPageInEitherOrder() throws Exception {
        JSONObject oldest = page(ApiCalls.ALICE, "ASC", "0").getJSONObject(0);
        assertEquals("2023-07-14 18:20:00", oldest.getString("created"));
        ArrayList<MemoryImageModel> images = new Gson().fromJson(oldest.getString("images"),
                new TypeToken<ArrayList<MemoryImageModel>>() {
                }.getType());
        assertEquals("beach.png", images.get(0).getFilename());
        assertTrue(images.get(0).getUrl().endsWith("/img/beach.png"));

        JSONArray next = api.run(new MoreMemoriesTask(api.bus, new APIWrapper()), MoreMemoriesLoadedEvent.class,
                ApiCalls.ALICE, "ASC", "1", "1", "en").getData();
        assertEquals("2024-02-14 20:05:00", next.getJSONObject(0).getString("created"));
        assertEquals(next.getJSONObject(0).getString("id"), page(ApiCalls.ALICE, "DESC", "0").getJSONObject(0).getString("id"));
    }

    @Test
    public void memoryIsListedOnceItHasAnImageAndCanBeEditedAndDeleted() throws Exception {
        String token = ApiCalls.token(ApiCalls.newUid(), "m@example.com", "password");
        NewMemoryEvent added = api.run(new AddMemoryTask(api.bus, new APIWrapper()), NewMemoryEvent.class,
                token, "Picnic in the park", "Park", "en");
        String id = String.valueOf(added.getId());
        assertEquals(0, page(token, "DESC", "0").length());

        assertTrue(api.run(new AddMemoryImageTask(api.bus, new APIWrapper()), NewMemoryImageEvent.class,
                token, id, "a.jpg", "file:///a.jpg", "en").isSuccess());
        assertTrue(api.run(new UpdateMemoryTask(api.bus, new APIWrapper()), UpdatedMemoryEvent.class,
                token, id, "Picnic by the lake", "Lake", "2021-05-01 12:00:00", "en").isSuccess());
        JSONObject memory = page(token, "DESC", "0").getJSONObject(0);
        assertEquals("Picnic by the lake", memory.getString("post"));
        assertEquals("2021-05-01 12:00:00", memory.getString("created"));

        assertTrue(api.run(new DeleteMemoryTask(api.bus, new APIWrapper()), DeletedMemoryEvent.class, token, id, "en").isSuccess());
        assertEquals(0, page(token, "DESC", "0").length());
    }

    @Test
    public void tooShortMemoryIsRefused() {
        NewMemoryEvent event = api.run(new AddMemoryTask(api.bus, new APIWrapper()), NewMemoryEvent.class,
                ApiCalls.ALICE, "Short", "", "en");
        assertFalse(event.isSuccess());
    }
}
