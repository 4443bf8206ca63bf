/*
 * Lists the articles the user has bookmarked. Each onResume clears the list, shows the progress
 * bar and runs FeedBookmarkedTask with the uid, CRUD's stored bookmarks and the language code. The
 * SearchCompletedEvent result is parsed into ArticleModels and passed to the SearchAdapter.
 * updateVisibility then shows either the empty view or the list. The activity receives events from
 * the default EventBus between onStart and onStop.
 */
package com.torvovan.lovetest.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.adapter.SearchAdapter;
import com.torvovan.lovetest.api.FeedBookmarkedTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.SearchCompletedEvent;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.model.ArticleModel;
import com.torvovan.lovetest.model.User;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarksActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public View emptyView;
    public RecyclerView recyclerView;
    public SearchAdapter adapter;
    public Handler handler = new Handler();
    /**
     * Filled by parseArticles and cleared in onResume, so each reload starts from an empty list.
     */
    public ArrayList<ArticleModel> articles = new ArrayList<>();

    public static void newInstance(Context context) {
        context.startActivity(new Intent(context, BookmarksActivity.class));
    }
    public final void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Always hides the progress bar, then shows either the empty view or the list based on what
     * was parsed.
     */
    public final void updateVisibility() {
        progressBar.setVisibility(View.GONE);
        if (articles.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        setupToolbar();

        progressBar     = findViewById(R.id.web_progress);
        emptyView       = findViewById(R.id.empty_result);
        recyclerView    = findViewById(R.id.lv_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts empty; the first successful response submits the real list.
        adapter = new SearchAdapter(this, new ArrayList<ArticleModel>());
        recyclerView.setAdapter(adapter);

        // The bar stays hidden here because onResume shows it when the request starts.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before each request keeps articles from being duplicated when the user returns
        // to this screen.
        articles.clear();
        progressBar.setVisibility(View.VISIBLE);
        String uid = "user";
        if (User.getInstance(this) != null) {
            uid = User.getInstance(this).getUid();
        }
        // Arguments are uid, the bookmarked articles from CRUD, and the language code.
        new FeedBookmarkedTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uid, CRUD.getBookmarkedArticles(this), getString(R.string.language_code));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchCompletedEvent(SearchCompletedEvent searchCompletedEvent) {
        // On failure the list was already cleared in onResume, so updateVisibility shows the empty
        // view.
        if (searchCompletedEvent.isSuccess()) {
            parseArticles(searchCompletedEvent.getData());
        } else {
            updateVisibility();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The category is a 1-based index into the categories array: "3" maps to categories[2].
     * "related" is a JSON string parsed by Gson, and each related item's category is mapped the
     * same way. Any exception, such as a bad index or a missing field, skips that one article and
     * keeps the rest.
     */
    public void parseArticles(JSONArray response) {

        String[] categories = getResources().getStringArray(R.array.categories);
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject articleObj = response.getJSONObject(i);
                String categoryString = categories[Integer.parseInt(articleObj.getString("category")) - 1];

                ArrayList<ArticleModel> relatedList = new Gson().fromJson(articleObj.getString("related"), new TypeToken<ArrayList<ArticleModel>>() {
                }.getType());

                ArrayList<ArticleModel> relatedListFinal = new ArrayList<>();
                for (int j = 0; j < relatedList.size(); j++) {
                    ArticleModel model = relatedList.get(j);
                    model.setCategory(categories[Integer.parseInt(model.getCategory()) - 1]);
                    relatedListFinal.add(model);
                }

                ArticleModel articleModel = new ArticleModel(articleObj.getString("id"), categoryString, articleObj.getString("language"), articleObj.getString("date"), articleObj.getString("title"), articleObj.getString("content"), articleObj.getString("image"), articleObj.getString("image_source"), articleObj.getString("likes"), articleObj.getInt("liked"), relatedListFinal);
                articles.add(articleModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The whole accumulated list is submitted once, after every element has been tried.
        adapter.submit(articles);
        updateVisibility();
    }
}
