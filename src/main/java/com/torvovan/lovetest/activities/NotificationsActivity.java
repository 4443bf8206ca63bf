/*
 * Lists stored notifications in a tabbed RecyclerView and opens the articles and horoscopes they
 * point to. Each tab picks a category for CRUD.getNotifications: null for all, "feed" or
 * "horoscope". loadNotification puts the rows into the adapter and switches between the list and
 * the empty view. Article and daily horoscope results arrive as EventBus events on the main
 * thread. Each handler hides the progress bar, parses the JSON with loadArticle or
 * parseDailyHoroscope and opens the matching detail screen when parsing succeeds. The screen is
 * registered on the default bus only between onStart and onStop.
 */
package com.torvovan.lovetest.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvovan.lovetest.HoroscopeDetailActivity;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.adapter.NotificationAdapter;
import com.torvovan.lovetest.api.events.ArticleLoadedEvent;
import com.torvovan.lovetest.api.events.DailyHoroscopeEvent;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.fragments.HoroscopeSlideFragment;
import com.torvovan.lovetest.model.ArticleModel;
import com.torvovan.lovetest.model.HoroscopeModel;
import com.torvovan.lovetest.model.NotificationModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {
    public Toolbar mToolbar;

    public ProgressBar mProgressBar;
    public TabLayout mTabLayout;
    public View mEmptyView;
    public RecyclerView mNotificationList;
    public NotificationAdapter mAdapter;

    public Handler handler = new Handler();

    /**
     * Starts this screen from any context with an intent that carries no extras.
     */
    public static void newInstance(Context activity) {
        Intent intent = new Intent(activity, NotificationsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Rows for the current tab. loadNotification replaces this reference on each load, and
     * updateEmptyView reads it.
     */
    public ArrayList<NotificationModel> mNotifications = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Init toolbar
        setupToolbar();



        mProgressBar = (ProgressBar) findViewById(R.id.web_progress);
        mProgressBar.setVisibility(View.GONE);

        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mEmptyView = findViewById(R.id.empty_result);

        mNotificationList = (RecyclerView) findViewById(R.id.lv_list);
        mNotificationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter starts with an empty list, which loadNotification fills below.
        mAdapter = new NotificationAdapter(this, new ArrayList<NotificationModel>());
        mNotificationList.setAdapter(mAdapter);


        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions map to categories: 0 shows every notification, 1 only "feed" and 2
                // only "horoscope". Any other position leaves the list as it is.
                switch (tab.getPosition()) {
                    case 0:
                        loadNotification(null);
                        break;
                    case 1:
                        loadNotification("feed");
                        break;
                    case 2:
                        loadNotification("horoscope");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The all-notifications list is loaded once at start, without waiting for a tab event.
        loadNotification(null);
    }

    public final void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Pending posts are dropped and the subscription removed, so no event reaches a stopped
        // screen.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_notification, menu);
        MenuItem clearMenuItem = menu.findItem(R.id.action_clear_notification);
        updateClearMenuItem(clearMenuItem);
        return true;
    }

    /**
     * The clear item is shown only while at least one notification is stored in any category,
     * checked when the menu is created.
     */
    public final void updateClearMenuItem(MenuItem item) {
        List<NotificationModel> notifications = CRUD.getNotifications(this, null);
        item.setVisible(!notifications.isEmpty());
    }

    public void dialogDeleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_confirmation);
        builder.setMessage(R.string.delete_confirmation_msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // After everything is deleted, the all-category list is reloaded and the view
                // switches to the empty state.
                CRUD.clearAllNotifications(NotificationsActivity.this);
                loadNotification(null);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_clear_notification) {
            dialogDeleteConfirmation();
        }
        // Home and clear are also passed on to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress bar; both event handlers below hide it again.
     */
    public void progress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Builds an ArticleModel from the server JSON and opens it. Categories arrive as 1-based
     * numbers in strings and index the categories array, so "3" becomes articleCategories[2]. Any
     * exception, such as a missing key, a non-numeric category or an index outside the array, is
     * printed and leaves article null, so nothing opens.
     */
    public void loadArticle(JSONObject data) {
        ArticleModel article = null;
        String[] articleCategories = getResources().getStringArray(R.array.categories);

        // We take the article lists
        try {
            int article_category = Integer.parseInt(data.getString("category")) - 1;
            // "related" holds a JSON array as a string, which Gson decodes into the model list.
            ArrayList<ArticleModel> relatedArticles = new Gson().fromJson(data.getString("related"), new TypeToken<ArrayList<ArticleModel>>() {
            }.getType());

            // Update related categories
            ArrayList<ArticleModel> relatedArtilesUpdate = new ArrayList<>();
            for (int j = 0; j < relatedArticles.size(); j++) {
                ArticleModel relatedArticle = relatedArticles.get(j);
                // Each related article's numeric category is replaced in place by its name, using
                // the same 1-based mapping.
                relatedArticle.setCategory(articleCategories[Integer.parseInt(relatedArticle.getCategory()) - 1]);
                relatedArtilesUpdate.add(relatedArticle);
            }

            // Then we create the article object

            article = new ArticleModel(data.getString("id"),
                    articleCategories[article_category],
                    data.getString("language"),
                    data.getString("date"),
                    data.getString("title"),
                    data.getString("content"),
                    data.getString("image"),
                    data.getString("image_source"),
                    data.getString("likes"),
                    data.getInt("liked"),
                    relatedArtilesUpdate
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Then open the article
        if (article != null) {
            ArticleActivity.newInstance(this, article);
        }
    }

    public void loadNotification(String category) {
        // The old list is emptied before the reference is replaced with the stored rows for the
        // category, where null means all.
        mNotifications.clear();
        mNotifications = CRUD.getNotifications(this, category);
        mAdapter.submit(mNotifications);
        updateEmptyView();
    }

    public final void updateEmptyView() {
        if (mNotifications.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mNotificationList.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mNotificationList.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleLoadedEvent(ArticleLoadedEvent articleEvent) {
        mProgressBar.setVisibility(View.GONE);
        if (articleEvent.isSuccess()) {
            loadArticle(articleEvent.getData());
        } else {
            // A failed article load only refreshes the empty view and leaves the list unchanged.
            updateEmptyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDailyHoroscopeEvent(DailyHoroscopeEvent horoscopeEvent) {
        mProgressBar.setVisibility(View.GONE);
        // A failed horoscope load, or one that does not parse, opens nothing.
        if (horoscopeEvent.isSuccess()) {
            HoroscopeModel horoscopeModel = parseDailyHoroscope(horoscopeEvent.getData());
            if (horoscopeModel != null) {
                Intent intent = new Intent(this, HoroscopeDetailActivity.class);
                intent.putExtra(HoroscopeSlideFragment.EXTRA, horoscopeModel);
                startActivity(intent);
            }
        }
    }


    /**
     * Returns null when any key is missing or holds a value of the wrong type.
     */
    public HoroscopeModel parseDailyHoroscope(JSONObject dayHoroscope) {
        HoroscopeModel horoscopeItem = null;
        try {
            // Mood, love, money and work come from the nested "dayresume" object.
            JSONObject dayMetas = dayHoroscope.getJSONObject("dayresume");
            String horoscope = dayHoroscope.getString("horoscope");
            String partName = "";
            String partLove = "";
            // The text may hold up to three sections separated by "---": the main horoscope, a
            // name part and a love part. "A --- B --- C" gives "A", "B" and "C", and "A --- B"
            // leaves the love part empty. "A---" gives only "A", because split drops trailing
            // empty strings.
            if (horoscope.contains("---")) {
                String[] parts = horoscope.split("---");
                horoscope = parts[0].trim();
                if (parts.length >= 2)
                    partName = parts[1].trim();
                if (parts.length >= 3)
                    partLove = parts[2].trim();
            }

            horoscopeItem = new HoroscopeModel(dayHoroscope.getString("date"), horoscope, partName, partLove,
                    dayMetas.getString("mood"),
                    dayMetas.getString("love"),
                    dayMetas.getString("money"),
                    dayMetas.getString("work"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return horoscopeItem;
    }
}
