/*
 * Shows one article that arrives as Gson JSON in an Intent extra. It fills the title, category,
 * relative date, paragraphs, cover image, related list, like and view counters, and a banner ad.
 * Network work runs as AsyncTasks on the shared thread pool: ReadArticleTask starts in onCreate,
 * and LikeArticleTask starts when the like counter is tapped. LikeEvent, ViewsEvent and
 * ShareLinkEvent results are handled on the main thread, but only while the activity is registered
 * on the default EventBus, between onStart and onStop. Bookmarks are toggled locally through CRUD,
 * keyed by the article id parsed as an int.
 */
package com.torvovan.lovetest.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.activities.account.LoginActivity;
import com.torvovan.lovetest.adapter.RelatedFeedAdapter;
import com.torvovan.lovetest.api.LikeArticleTask;
import com.torvovan.lovetest.api.ReadArticleTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.AdInitializedEvent;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.api.events.LikeEvent;
import com.torvovan.lovetest.api.events.ShareLinkEvent;
import com.torvovan.lovetest.api.events.ViewsEvent;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.model.ArticleModel;
import com.torvovan.lovetest.model.User;
import com.torvovan.lovetest.utils.TimeAgo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArticleActivity extends AppCompatActivity {
    /**
     * Key of the string extra that holds the article as JSON; newInstance writes it and onCreate
     * reads it back.
     */
    public static String EXTRA_ARTICLE = "EXTRA_ARTICLE";
    /**
     * Set from the extra in onCreate; onLikeEvent keeps its liked flag and like count current, so
     * the next tap sends the opposite vote.
     */
    public ArticleModel article;

    public AppCompatTextView titleView,categoryView,likesView,viewsView, dateView,paragraph1View,contentView;
    public AppCompatTextView imageSourceView,relatedTitleView;
    public AppCompatImageView coverImage;
    public AdView adView;
    public RecyclerView relatedRecycler;
    public RelatedFeedAdapter relatedAdapter;
    public String native_Ad_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Loaded once in onCreate and swapped in as the left compound drawable of likesView to show
     * the liked state.
     */
    public Drawable likedDrawable,likeDrawable;

    /**
     * Serializes the whole model, related list included, into one string extra, so any Context can
     * open the screen with a single call.
     */
    public static void newInstance(Context context,ArticleModel article) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra(EXTRA_ARTICLE, new Gson().toJson(article));
        context.startActivity(intent);
    }

    /**
     * The title is cleared so the toolbar shows only the up arrow; the action bar exists because
     * setSupportActionBar runs first.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called when the menu is built and again after each bookmark toggle; an id that is not
     * numeric throws NumberFormatException here.
     */
    public final void updateBookmarkIcon(MenuItem menuItem) {
        menuItem.setIcon(ContextCompat.getDrawable(this, CRUD.isBookmarked(this, Integer.parseInt(article.getId())) ? R.drawable.ic_bookmarked_w : R.drawable.ic_bookmark_w));
    }

    /**
     * Handles the signal that ad SDK initialization finished, which onCreate requests when the
     * screen was opened from a push.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdInitializedEvent(AdInitializedEvent event) {
        if (event.isInitialized()) {
            // Create a WebView before setting up ads; failures are ignored
            try {
                WebView webView = new WebView(this);
            } catch (RuntimeException e) {
            }
            // Setup always runs, but ads are loaded only when premiumUser is -1, the same value
            // onCreate uses to show the banner.
            LoveTestApp.getAdsInstance(this).setup();
            if (LoveTestApp.premiumUser == -1) {
                LoveTestApp.getAdsInstance(this).loadAds(this, 10);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the stored feed push value once an article screen opens, writing only when
        // something is stored.
        if (!LoveTestApp.getFeedPush(this).isEmpty()) {
            LoveTestApp.setFeedPush(this,"");
        }
        // Without the extra the activity finishes before setContentView, so none of the view
        // fields are ever assigned.
        if (getIntent().hasExtra(EXTRA_ARTICLE)) {
            article = new Gson().fromJson(getIntent().getStringExtra(EXTRA_ARTICLE), ArticleModel.class);
        } else {
            finish();
            return;
        }
        setContentView(R.layout.activity_article);
        setupToolbar();
        likedDrawable = ContextCompat.getDrawable(this, R.drawable.ic_liked);
        likeDrawable = ContextCompat.getDrawable(this, R.drawable.ic_like);

        titleView = findViewById(R.id.tv_title);
        categoryView = findViewById(R.id.tv_category);
        dateView = findViewById(R.id.tv_date);
        paragraph1View = findViewById(R.id.tv_content_paragraph_1);
        coverImage = findViewById(R.id.iv_cover);
        imageSourceView = findViewById(R.id.tv_image_source);
        contentView = findViewById(R.id.tv_content);
        relatedTitleView = findViewById(R.id.tv_related_title);
        likesView = findViewById(R.id.tv_likes);
        viewsView = findViewById(R.id.tv_views);

        relatedRecycler = findViewById(R.id.rv_related);
        relatedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        TimeAgo timeAgo = new TimeAgo(this);
        titleView.setText(article.getTitle());
        categoryView.setText(article.getCategory());
        // TimeAgo turns the stored date string into relative text for display.
        dateView.setText(timeAgo.timeAgo(article.getDate()));
        paragraph1View.setText(article.getParagraph1());
        contentView.setText(article.getParagraphs());
        imageSourceView.setText(article.getImage_source());

        Glide.with(this)
                .load(article.getImage())
                .into(coverImage);

        // The adapter is set even for an empty related list; only the section header is hidden
        // below.
        relatedAdapter = new RelatedFeedAdapter(this, article.getRelated());
        relatedRecycler.setAdapter(relatedAdapter);

        if (article.getRelated().isEmpty()) {
            relatedTitleView.setVisibility(View.GONE);
        }

        // This only decides visibility; the ad request itself is made at the end of onCreate or in
        // onAdInitializedEvent.
        adView = findViewById(R.id.adView);
        if (LoveTestApp.premiumUser == -1) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        // "user" is sent as the uid when nobody is signed in, so the read request still goes out.
        String uid = "user";
        if (User.getInstance(this) != null) {
            uid = User.getInstance(this).getUid();
        }

        // Text is the formatted count plus a word: 0 or 1 uses the singular like string, and 2 or
        // more uses the plural likes string.
        int likes = Integer.parseInt(article.getLikes());
        likesView.setText(Utils.formatBigNumber(likes) + " " + getString(likes >= 2 ? R.string.likes : R.string.like));

        if (article.isLiked()) {
            likesView.setCompoundDrawablesWithIntrinsicBounds(likedDrawable,null,null,null);
        } else {
            likesView.setCompoundDrawablesWithIntrinsicBounds(likeDrawable,null,null,null);
        }
        // Starts at zero and is replaced only when a successful ViewsEvent arrives.
        viewsView.setText("0" + " " + getString(R.string.views));

        likesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "-1" withdraws an existing like and "1" adds one; the value is read from the
                // current article state at tap time.
                String like = getArticle(ArticleActivity.this).isLiked() ? "-1" : "1";
                User user = User.getInstance(ArticleActivity.this);
                // Signed-out users go to login, and inactive accounts get an ErrorEvent on the
                // default bus; neither case sends a request.
                if (user == null) {
                    startActivity(new Intent(ArticleActivity.this, LoginActivity.class));
                } else {
                    if (user.isActive()) {
                        String uid = user.getUid();
                        // Arguments are uid, article id, language code and vote, in that order;
                        // ReadArticleTask below takes a different order.
                        new LikeArticleTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uid, getArticle(ArticleActivity.this).getId(), getString(R.string.language_code),like);
                    } else {
                        EventBus.getDefault().post(new ErrorEvent(getString(R.string.account_not_verified)));
                    }
                }
            }
        });

        // Arguments are article id, language code and uid.
        new ReadArticleTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, article.getId(), getString(R.string.language_code), uid);

        // When opened from a push, ad loading waits for MobileAds.initialize and continues in
        // onAdInitializedEvent; the flag is reset so the next screen loads its banner directly.
        if (LoveTestApp.isLaunchedFromPush) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                    LoveTestApp.getEventBus().post(new AdInitializedEvent(true));
                }
            });
            LoveTestApp.isLaunchedFromPush = false;
        } else {
            if (LoveTestApp.premiumUser == -1) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_detail, menu);
        // The bookmark icon reflects CRUD state as soon as the menu appears.
        updateBookmarkIcon(menu.findItem(R.id.action_bookmark));
        return true;
    }

    /**
     * Static accessor the anonymous click listener uses to read the current article.
     */
    public static ArticleModel getArticle(ArticleActivity activity) {
        return activity.article;
    }

    /**
     * On success the server's count and liked state replace the local ones in both the view and
     * the article; a failed event leaves everything unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(LikeEvent likeEvent) {
        if (likeEvent.isSuccess()) {
            int likes = likeEvent.getLikes();
            likesView.setText(Utils.formatBigNumber(likes) + " " + getString(likes >= 2 ? R.string.likes : R.string.like));
            if (likeEvent.isLiked()) {
                likesView.setCompoundDrawablesWithIntrinsicBounds(likedDrawable,null,null,null);
            } else {
                likesView.setCompoundDrawablesWithIntrinsicBounds(likeDrawable,null,null,null);
            }
            article.setLiked(likeEvent.isLiked() ? 1 : 0);
            article.setLikes(String.valueOf(likeEvent.getLikes()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to super, whose return value is passed back.
        switch (item.getItemId()) {
            case R.id.action_bookmark:
                if (CRUD.isBookmarked(this, Integer.parseInt(article.getId()))) {
                    CRUD.removeBookmark(this, Integer.parseInt(article.getId()));
                } else {
                    CRUD.addBookmark(this, Integer.parseInt(article.getId()), article.getTitle());
                }
                updateBookmarkIcon(item);
                break;

            case R.id.action_share:
                // Builds a link for the path "feed/" plus the id, for example "feed/42". A
                // ShareLinkEvent is posted only when the link task succeeds, so a failure does
                // nothing visible.
                if (article != null) {
                    Utils.createLink("feed/" + article.getId())
                            .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                                @Override
                                public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                    if (task.isSuccessful()) {
                                        String url = task.getResult().getShortLink().toString();
                                        EventBus.getDefault().post(new ShareLinkEvent(task.isSuccessful(), url));
                                    }
                                }
                            });
                }
                break;

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The shared text is the title, " - ", then the short link, sent through an ACTION_SEND intent
     * of type text/plain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareLinkEvent(ShareLinkEvent shareLinkEvent) {
        if (shareLinkEvent.isSuccess()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, article.getTitle() + " - " + shareLinkEvent.getLink());
            startActivity(shareIntent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so events posted while the screen is stopped are
        // not delivered to this instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewsEvent(ViewsEvent event) {
        if (event.isSuccess()) {
            viewsView.setText(Utils.formatBigNumber(event.getViews()) + " " + getString(R.string.views));
        }
    }
}
