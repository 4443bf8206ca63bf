/*
 * Shows a swipe-to-refresh list of articles that FeedTask fetches and posts back on the default
 * EventBus. onCreate and onRefresh start the task. onFeedLoadedEvent hands the JSON array to
 * parseArticles, which turns each entry into an article item, inserts ad items for non-premium
 * users, and passes the list to FeedAdapter. ArticleLoadedEvent goes through loadArticle, which
 * builds one ArticleModel and opens ArticleActivity. Events reach the activity only while it is
 * registered between onStart and onStop, and reloadOnStart carries an unfinished refresh across a
 * stop.
 */
package com.torvovan.lovetest.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.adapter.FeedAdapter;
import com.torvovan.lovetest.api.FeedTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.ArticleLoadedEvent;
import com.torvovan.lovetest.api.events.FeedLoadedEvent;
import com.torvovan.lovetest.model.ArticleModel;
import com.torvovan.lovetest.model.FeedModel;
import com.torvovan.lovetest.model.User;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onStop when the spinner is still showing, meaning a FeedTask result could be posted
     * while unsubscribed; onStart clears it and requests the feed again.
     */
    private boolean reloadOnStart;
    public RecyclerView recyclerView;
    public FeedAdapter adapter;
    public Handler handler = new Handler();
    public Toolbar toolbar;
    /**
     * Rebuilt from empty on every parseArticles call; holds ad and article entries in the order
     * they are displayed.
     */
    public ArrayList<FeedModel> feedItems = new ArrayList<>();

    /**
     * A missing key, a non-numeric category or a category outside the array throws here, is
     * caught, and leaves a null, so no article screen opens.
     */
    public void loadArticle(JSONObject json) {

        ArticleModel a = null;
        String[] categories = getResources().getStringArray(R.array.categories);

        try {
            // Categories arrive 1-based, so "3" maps to categories[2].
            int cat = Integer.parseInt(json.getString("category")) - 1;
            // The related field is itself a JSON string, parsed by Gson, and each related entry's
            // numeric category is replaced in place with its name by the same minus-one lookup.
            ArrayList<ArticleModel> relatedArticles = new Gson().fromJson(json.getString("related"), new TypeToken<ArrayList<ArticleModel>>() {
            }.getType());
            ArrayList<ArticleModel> related = new ArrayList<>();
            for (int i = 0; i < relatedArticles.size(); i++) {
                ArticleModel rA = relatedArticles.get(i);
                int categoryId = Integer.parseInt(rA.getCategory()) - 1;
                rA.setCategory(categories[categoryId]);
                related.add(rA);
            }

            a = new ArticleModel(json.getString("id"),
                    categories[cat],
                    json.getString("language"),
                    json.getString("date"),
                    json.getString("title"),
                    json.getString("content"),
                    json.getString("image"),
                    json.getString("image_source"),
                    json.getString("likes"),
                    json.getInt("liked"),
                    related);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (a != null) {
            ArticleActivity.newInstance(this, a);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleLoadedEvent(ArticleLoadedEvent event) {
        // A failed load is dropped without feedback.
        if (event.isSuccess()) {
            JSONObject json = event.getData();
            loadArticle(json);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feed_fragment);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.myPrimaryColor,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        ProgressBar progress = (ProgressBar) this.findViewById(R.id.progress);

        recyclerView = findViewById(R.id.lv_feed);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FeedAdapter(FeedActivity.this, new ArrayList<>());
        recyclerView.setAdapter(adapter);

        if (feedItems.isEmpty()) {
            swipeRefreshLayout.setRefreshing(true);
            // Without a User instance the literal "user" is sent as the id.
            String uid = User.getInstance(this) != null ? User.getInstance(this).getUid() : "user";
            FeedTask task = new FeedTask(EventBus.getDefault(), new APIWrapper());
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // queuing on the serial default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uid, getString(R.string.language_code), "0");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedLoadedEvent(FeedLoadedEvent event) {
        // The spinner stops on both success and failure; on failure the adapter keeps whatever
        // list it last received.
        swipeRefreshLayout.setRefreshing(false);
        if (event.isSuccess()) {
            JSONArray json = event.getData();
            parseArticles(json);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bookmark:
                startActivity(new Intent(this, BookmarksActivity.class));
                break;
            case R.id.action_search:
                SearchActivity.newInstance(this);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ones no case matches.
        return true;
    }

    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Same request as onCreate; its result replaces the whole list through onFeedLoadedEvent.
        String uid = User.getInstance(this) != null ? User.getInstance(this).getUid() : "user";
        FeedTask task = new FeedTask(EventBus.getDefault(), new APIWrapper());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uid, getString(R.string.language_code), "0");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only between onStart and onStop, so results posted while stopped are not
        // delivered here; a load still running at stop is started again.
        EventBus.getDefault().register(this);
        if (reloadOnStart) {
            reloadOnStart = false;
            onRefresh();
        }
    }

    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
        reloadOnStart = swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * j is the display position and counts both ads and articles, while i only indexes the
     * response. An entry that throws before its ad or article is added is skipped without
     * advancing j, so positions stay consecutive.
     */
    public void parseArticles(JSONArray response) {

        feedItems.clear();

        String[] categories = getResources().getStringArray(R.array.categories);
        int j = 0;
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject obj = response.getJSONObject(i);
                int cat = Integer.parseInt(obj.getString("category")) - 1;
                ArrayList<ArticleModel> relatedArticles = new Gson().fromJson(obj.getString("related"), new TypeToken<ArrayList<ArticleModel>>() {
                }.getType());
                ArrayList<ArticleModel> related = new ArrayList<>();
                for (int k = 0; k < relatedArticles.size(); k++) {
                    ArticleModel rA = relatedArticles.get(k);
                    int categoryId = Integer.parseInt(rA.getCategory()) - 1;
                    rA.setCategory(categories[categoryId]);
                    related.add(rA);
                }

                // Non-premium users get an ad at position 2 and then periodically
                if (LoveTestApp.premiumUser == -1) {
                    // The first ad goes in before the third article, at position 2, which pushes
                    // that article to position 3.
                    if (j == 2) {
                        feedItems.add(new FeedModel(j, null, FeedModel.FeedItemType.Ad));
                        j++;

                    } else {
                        // With every entry valid, the next value of j above 6 where (j - 4) % 6 ==
                        // 0 is 10, so ads land at positions 2, 10, 16, 22 and so on, and articles
                        // fill 0, 1, 3 to 9, 11 to 15, and so on.
                        if ((j > 6) && ((j - 4) % 6 == 0)) {
                            feedItems.add(new FeedModel(j, null, FeedModel.FeedItemType.Ad));
                            j++;
                        }
                    }
                }

                feedItems.add(new FeedModel(j, new ArticleModel(obj.getString("id"),
                        categories[cat],
                        obj.getString("language"),
                        obj.getString("date"),
                        obj.getString("title"),
                        obj.getString("content"),
                        obj.getString("image"),
                        obj.getString("image_source"),
                        obj.getString("likes"),
                        obj.getInt("liked"),
                        related), FeedModel.FeedItemType.Article));

                j++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adapter.submit(feedItems);
    }

}
