/*
 * Shows search results for either a keyword or a category index received as intent extras.
 * `onCreate` registers with EventBus and starts a FeedSearchTask on the thread-pool executor. The
 * task's SearchCompletedEvent comes back on the main thread, where the JSON array is turned into
 * ArticleModel objects, including their related articles, and passed to the adapter. A progress
 * bar shows until that event arrives, and then either the list or an empty view is visible. The
 * subscription lasts from `onCreate` to `onDestroy`, so the result is received even while the
 * activity is stopped.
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
import com.torvovan.lovetest.api.FeedSearchTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.SearchCompletedEvent;
import com.torvovan.lovetest.model.ArticleModel;
import com.torvovan.lovetest.model.User;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity {
  public static String EXTRA_CATEGORY = "EXTRA_CATEGORY";
  public static String EXTRA_QUERY = "EXTRA_QUERY";
  public ArrayList<ArticleModel> articles = new ArrayList<>();
  /**
   * The value -1 means a keyword search; it is sent to the server as category "0".
   */
  public int category = -1;
  public View emptyView;
  public Handler handler = new Handler();
  public SearchAdapter adapter;
  public ProgressBar progressBar;
  public String query = "";
  public RecyclerView resultList;
  public Toolbar toolbar;
  
  /**
   * Must run after the extras are read. A non-empty query shows a "search results" title with the
   * query as subtitle; otherwise `category` must be a valid index into `categories`, because the
   * title is taken from that array.
   */
  public final void setupToolbar() {
    this.toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(this.toolbar);
    getSupportActionBar().setTitle((CharSequence) "");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    if (!this.query.isEmpty()) {
      getSupportActionBar().setTitle(R.string.search_results);
      getSupportActionBar().setSubtitle(this.query);
      return;
    }
    getSupportActionBar().setTitle((CharSequence) getResources().getStringArray(R.array.categories)[this.category]);
  }
  
  /**
   * Always hides the progress bar, then shows the empty view when no article has been collected
   * and the list otherwise.
   */
  public final void updateResultVisibility() {
    this.progressBar.setVisibility(View.GONE);
    if (this.articles.isEmpty()) {
      this.emptyView.setVisibility(View.VISIBLE);
      this.resultList.setVisibility(View.GONE);
      return;
    }
    this.emptyView.setVisibility(View.GONE);
    this.resultList.setVisibility(View.VISIBLE);
  }
  
  /**
   * `str` is the keyword, or "" for a category search, and `i` is the 0-based category, or -1 for
   * a keyword search.
   */
  public static void newInstance(Context context, String str, int i) {
    Intent intent = new Intent(context, SearchResultActivity.class);
    intent.putExtra(EXTRA_QUERY, str);
    intent.putExtra(EXTRA_CATEGORY, i);
    context.startActivity(intent);
  }
  
  @Override
  public void onCreate(@Nullable Bundle bundle) {
    super.onCreate(bundle);
    if (getIntent().hasExtra(EXTRA_QUERY)) {
      this.query = getIntent().getStringExtra(EXTRA_QUERY);
    }
    if (getIntent().hasExtra(EXTRA_CATEGORY)) {
      this.category = getIntent().getIntExtra(EXTRA_CATEGORY, 0);
    }
    setContentView(R.layout.activity_search_result);
    setupToolbar();
    this.progressBar = (ProgressBar) findViewById(R.id.web_progress);
    this.emptyView = findViewById(R.id.empty_result);
    this.resultList = (RecyclerView) findViewById(R.id.lv_list);
    this.resultList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    this.adapter = new SearchAdapter(this, new ArrayList<>());
    this.resultList.setAdapter(this.adapter);
    this.progressBar.setVisibility(View.VISIBLE);
    // Uses the stored user's uid when a User instance exists, and the literal "user" otherwise.
    String str = User.getInstance(this) != null ? User.getInstance(this).getUid() : "user";
    // Registration happens before the task starts, so the completion event cannot arrive before
    // this activity is subscribed.
    EventBus.getDefault().register(this);
    FeedSearchTask feedSearchTask = new FeedSearchTask(EventBus.getDefault(), new APIWrapper());
    // The parameters are sent in this order: uid, language code, 1-based category and query. For
    // example, category 2 is sent as "3", and a keyword search (-1) is sent as "0".
    feedSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{str, getString(R.string.language_code), String.valueOf(this.category + 1), this.query});
  }
  
  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
    if (menuItem.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(menuItem);
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSearchCompletedEvent(SearchCompletedEvent searchCompletedEvent) {
    // On failure nothing is parsed, so the list stays empty and the empty view replaces the
    // progress bar.
    if (searchCompletedEvent.isSuccess()) {
      parseArticles(searchCompletedEvent.getData());
    } else {
      updateResultVisibility();
    }
  }
  
  @Override
  public void onStop() {
    this.handler.removeCallbacksAndMessages(null);
    super.onStop();
  }
  
  @Override
  public void onDestroy() {
    // Unsubscribes here, matching the registration made in `onCreate`.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
  
  /**
   * Each array item is parsed inside its own try block, so a missing key, a bad number or an
   * out-of-range category skips only that item. Articles are added to `articles` and never
   * cleared, so a second completion event would add to the existing list.
   */
  public void parseArticles(JSONArray array) {
    String[] categories = getResources().getStringArray(R.array.categories);
    for (int i = 0; i < array.length(); i++) {
      try {
        JSONObject jsonObject = array.getJSONObject(i);
        // Categories from the server are 1-based.
        int categoryIndex = Integer.parseInt(jsonObject.getString("category")) - 1;
        ArrayList<ArticleModel> related = new Gson().fromJson(jsonObject.getString("related"), new TypeToken<ArrayList<ArticleModel>>() {
        }.getType());
        ArrayList<ArticleModel> relatedArticles = new ArrayList<>();
        for (int i2 = 0; i2 < related.size(); i2++) {
          ArticleModel relatedModel = related.get(i2);
          // Related articles also carry a 1-based category string, which is replaced in place by
          // the category name.
          relatedModel.setCategory(categories[Integer.parseInt(relatedModel.getCategory()) - 1]);
          relatedArticles.add(relatedModel);
        }
        // Every field is read as a string except `liked`, which is read as an int; any missing key
        // throws and skips the item.
        ArticleModel articleModel = new ArticleModel(jsonObject.getString("id"), categories[categoryIndex], jsonObject.getString("language"), jsonObject.getString("date"), jsonObject.getString("title"), jsonObject.getString("content"), jsonObject.getString("image"), jsonObject.getString("image_source"), jsonObject.getString("likes"), jsonObject.getInt("liked"), relatedArticles);
        this.articles.add(articleModel);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // The full accumulated list is handed to the adapter, and only then is the visibility updated.
    this.adapter.submit(this.articles);
    updateResultVisibility();
  }
}
