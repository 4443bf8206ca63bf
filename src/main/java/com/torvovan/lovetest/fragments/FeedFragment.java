/*
 * Shows a swipe-to-refresh list of feed articles fetched in the background and opens single
 * articles from loaded data. A FeedTask runs on the AsyncTask thread pool and is handed the
 * default EventBus; the fragment listens there for FeedLoadedEvent and ArticleLoadedEvent on the
 * main thread, but only while registered between onStart and onStop. Feed data is parsed into the
 * articles list, with ad rows inserted for non-premium users, and submitted to FeedAdapter.
 * Single-article data is parsed the same way and passed to ArticleActivity. The articles list
 * outlives the view, so a recreated view reuses it instead of fetching again.
 */
package com.torvovan.lovetest.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.activities.ArticleActivity;
import com.torvovan.lovetest.activities.SearchActivity;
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

public class FeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public FeedAdapter adapter;
    /**
     * Any callbacks queued on this handler are removed in onPause and onStop, so none of them run
     * while the fragment is paused or stopped.
     */
    public Handler handler = new Handler();
    /**
     * Parsed feed rows, kept in a field so they survive view recreation; parseArticles rebuilds
     * the list from scratch on each feed result.
     */
    public ArrayList<FeedModel> articles = new ArrayList<>();
    /**
     * Set in onStop when a refresh is still spinning, because its result would arrive while the
     * fragment is unregistered; onStart then clears the flag and fetches again.
     */
    private boolean reloadOnStart;

    /**
     * Builds an ArticleModel from one article JSON object and opens it. Category ids in the JSON
     * are 1-based, so a category of "3" maps to categories[2]; each related article gets the same
     * mapping. Any failure, such as a missing key, a non-numeric id or an out-of-range category,
     * is printed and leaves article null, so nothing is opened.
     */
    public void loadArticle(JSONObject jsonObject) {
        ArticleModel article = null;
        String[] categories = getResources().getStringArray(R.array.categories);
        int categoryIndex;
        try {
            categoryIndex = Integer.parseInt(jsonObject.getString("category")) - 1;
            ArrayList<ArticleModel> jsonRelated = new Gson().fromJson(jsonObject.getString("related"), new TypeToken<ArrayList<ArticleModel>>() {
            }.getType());
            ArrayList<ArticleModel> related = new ArrayList<>();
            for (int i = 0; i < jsonRelated.size(); i++) {
                ArticleModel relatedArticle = jsonRelated.get(i);
                relatedArticle.setCategory(categories[Integer.parseInt(relatedArticle.getCategory()) - 1]);
                related.add(relatedArticle);
            }
            article = new ArticleModel(jsonObject.getString("id"), categories[categoryIndex], jsonObject.getString("language"), jsonObject.getString("date"), jsonObject.getString("title"), jsonObject.getString("content"), jsonObject.getString("image"), jsonObject.getString("image_source"), jsonObject.getString("likes"), jsonObject.getInt("liked"), related);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (article != null) {
            ArticleActivity.newInstance(getActivity(), article);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleLoadedEvent(ArticleLoadedEvent event) {
        // Failed loads are dropped without any message; only a successful event opens the article.
        if (event.isSuccess()) {
            loadArticle(event.getData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedLoadedEvent(FeedLoadedEvent event) {
        // The spinner is stopped before success is checked, so a failed fetch does not leave it
        // running.
        refreshLayout.setRefreshing(false);
        if (event.isSuccess()) {
            parseArticles(event.getData());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only until onStop, so events posted while the fragment is stopped are
        // not delivered to it.
        EventBus.getDefault().register(this);
        if (reloadOnStart) {
            reloadOnStart = false;
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
        // refreshLayout is still null if onStop runs before any view was created; reloadOnStart
        // then stays false.
        reloadOnStart = refreshLayout != null && refreshLayout.isRefreshing();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.main_search, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setHasOptionsMenu makes the host call onCreateOptionsMenu, which adds the search action
        // that onOptionsItemSelected handles.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.feed_fragment, container, false);
        refreshLayout = rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.myPrimaryColor, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        ProgressBar progressBar = rootView.findViewById(R.id.progress);
        recyclerView = rootView.findViewById(R.id.lv_feed);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty and receives content through submit, either from onViewCreated
        // or from parseArticles.
        adapter = new FeedAdapter(getActivity(), new ArrayList<FeedModel>());
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            SearchActivity.newInstance(getActivity());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Uses the logged-in user's uid, or the literal "user" when User.getInstance returns null;
        // this is the same request that onViewCreated sends.
        String userID = User.getInstance(getActivity()) != null ? User.getInstance(getActivity()).getUid() : "user";
        new FeedTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userID, getString(R.string.language_code), "0");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty list means no feed has been parsed yet, so the spinner is shown and a fetch
        // starts; otherwise the retained list is resubmitted without any network call.
        if (articles.isEmpty()) {
            refreshLayout.setRefreshing(true);
            String userID = User.getInstance(getActivity()) != null ? User.getInstance(getActivity()).getUid() : "user";
            new FeedTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userID, getString(R.string.language_code), "0");
        } else {
            adapter.submit(articles);
        }
    }

    public void parseArticles(JSONArray jsonArticles) {
        // Clearing first keeps a refresh from appending a second copy of the previous feed.
        articles.clear();
        String[] categories = getResources().getStringArray(R.array.categories);
        // position counts every row added, ads included, so ad placement follows the combined row
        // index rather than the JSON index.
        int position = 0;
        for (int i = 0; i < jsonArticles.length(); i++) {
            ArticleModel article;
            int categoryIndex;
            try {
                JSONObject jsonObject = jsonArticles.getJSONObject(i);
                categoryIndex = Integer.parseInt(jsonObject.getString("category")) - 1;
                ArrayList<ArticleModel> jsonRelated = new Gson().fromJson(jsonObject.getString("related"), new TypeToken<ArrayList<ArticleModel>>() {
                }.getType());
                ArrayList<ArticleModel> related = new ArrayList<>();
                for (int j = 0; j < jsonRelated.size(); j++) {
                    ArticleModel relatedArticle = jsonRelated.get(j);
                    relatedArticle.setCategory(categories[Integer.parseInt(relatedArticle.getCategory()) - 1]);
                    related.add(relatedArticle);
                }
                // For non-premium users (premiumUser == -1), an ad row is inserted when the next
                // position is 2, or is greater than 6 with (position - 4) divisible by 6, which
                // gives positions 2, 10, 16, 22 and so on. For example, after articles at 0 and 1,
                // an ad takes 2 and the third article becomes 3.
                if (LoveTestApp.premiumUser == -1 && ((position == 2) || (position > 6 && (position - 4) % 6 == 0))) {
                    articles.add(new FeedModel(position, null, FeedModel.FeedItemType.Ad));
                    position++;
                }
                article = new ArticleModel(jsonObject.getString("id"), categories[categoryIndex], jsonObject.getString("language"), jsonObject.getString("date"), jsonObject.getString("title"), jsonObject.getString("content"), jsonObject.getString("image"), jsonObject.getString("image_source"), jsonObject.getString("likes"), jsonObject.getInt("liked"), related);
                articles.add(new FeedModel(position, article, FeedModel.FeedItemType.Article));
                position++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Submitted once after the loop, so the adapter receives the complete list.
        adapter.submit(articles);
    }

}
