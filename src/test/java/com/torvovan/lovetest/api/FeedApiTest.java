package com.torvovan.lovetest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.ArticleLoadedEvent;
import com.torvovan.lovetest.api.events.FeedLoadedEvent;
import com.torvovan.lovetest.api.events.LikeEvent;
import com.torvovan.lovetest.api.events.SearchCompletedEvent;
import com.torvovan.lovetest.api.events.ViewsEvent;
import com.torvovan.lovetest.model.ArticleModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Articles: feed, search, bookmarks, one article, likes and views through the app's tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedApiTest {

    private final ApiCalls api = new ApiCalls();

    private static String ids(JSONArray list) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.length(); i++) sb.append(i == 0 ? "" : ",").append(list.getJSONObject(i).getString("id"));
        return sb.toString();
    }

    @Test
    public void feedArticlesCarryParagraphsAndRelatedArticles() throws Exception {
        JSONArray feed = api.run(new FeedTask(api.bus, new APIWrapper()), FeedLoadedEvent.class, "user", "en", "0").getData();
        assertEquals("5,4,3,2,1", ids(feed));
        JSONObject first = feed.getJSONObject(0);
        assertTrue(first.getString("content").contains("___"));
        ArrayList<ArticleModel> related = new Gson().fromJson(first.getString("related"), new TypeToken<ArrayList<ArticleModel>>() {
        }.getType());
        assertEquals("1", related.get(0).getId());
        Integer.parseInt(related.get(0).getCategory());
    }

    @Test
    public void searchByTextOrCategoryAndBookmarks() throws Exception {
        assertEquals("5", ids(api.run(new FeedSearchTask(api.bus, new APIWrapper()), SearchCompletedEvent.class,
                "user", "EN", "0", "LETTER").getData()));
        assertEquals("3", ids(api.run(new FeedSearchTask(api.bus, new APIWrapper()), SearchCompletedEvent.class,
                "user", "en", "3", "").getData()));
        assertEquals("5,2", ids(api.run(new FeedBookmarkedTask(api.bus, new APIWrapper()), SearchCompletedEvent.class,
                "user", "2,5", "en").getData()));
        JSONObject article = api.run(new ArticleTask(api.bus, new APIWrapper()), ArticleLoadedEvent.class, "user", "4", "EN").getData();
        assertEquals("Sleep better together", article.getString("title"));
    }

    @Test
    public void likesArePerUserAndViewsCount() {
        String uid = ApiCalls.newUid();
        LikeEvent liked = api.run(new LikeArticleTask(api.bus, new APIWrapper()), LikeEvent.class, uid, "2", "en", "1");
        assertTrue(liked.isLiked());
        LikeEvent unliked = api.run(new LikeArticleTask(api.bus, new APIWrapper()), LikeEvent.class, uid, "2", "en", "-1");
        assertFalse(unliked.isLiked());
        assertEquals(liked.getLikes() - 1, unliked.getLikes());
        assertFalse(api.run(new LikeArticleTask(api.bus, new APIWrapper()), LikeEvent.class, "user", "2", "en", "1").isSuccess());

        int views = api.run(new ReadArticleTask(api.bus, new APIWrapper()), ViewsEvent.class, "2", "en", uid).getViews();
        assertEquals(views + 1, api.run(new ReadArticleTask(api.bus, new APIWrapper()), ViewsEvent.class, "2", "en", uid).getViews());
    }
}
