/*
 * Drives the feed, article, bookmarks, search, notifications and web screens end to end under
 * Robolectric at a fixed screen size, calling TestSupport.server() and setting
 * LoveTestApp.premiumUser to -1 before each test. Screens are started through the
 * TestSupport.Screens rule. To follow a navigation, the test reads the Intent a screen started,
 * checks its target class, and starts that class with the same Intent so the extras arrive.
 * Asynchronous results are awaited with TestSupport.idleUntil on a visible condition. The private
 * helpers at the end find RecyclerView rows, read their text and fire toolbar menu actions.
 */
package com.torvovan.lovetest.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.torvovan.lovetest.HoroscopeDetailActivity;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.WebViewActivity;
import com.torvovan.lovetest.activities.ArticleActivity;
import com.torvovan.lovetest.activities.BookmarksActivity;
import com.torvovan.lovetest.activities.BrowserActivity;
import com.torvovan.lovetest.activities.FeedActivity;
import com.torvovan.lovetest.activities.NotificationsActivity;
import com.torvovan.lovetest.activities.SearchActivity;
import com.torvovan.lovetest.activities.SearchResultActivity;
import com.torvovan.lovetest.activities.account.LoginActivity;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.data.entities.NotificationEntity;
import com.torvovan.lovetest.fragments.HoroscopeSlideFragment;
import com.torvovan.lovetest.model.ArticleModel;
import com.torvovan.lovetest.model.FeedModel;
import com.torvovan.lovetest.model.HoroscopeModel;
import com.torvovan.lovetest.model.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feed, article, bookmarks, search, notifications and browser screens against the local API server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class FeedScreensTest {

    /**
     * The application context, used for string resources and for the CRUD database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final TestSupport.Screens screens = new TestSupport.Screens();

    @Before
    public void setUp() {
        TestSupport.server();
        // The feed test expects the free-user ad row with this value set.
        LoveTestApp.premiumUser = -1;
    }

    @Test
    public void feedArticleLikeBookmarkShare() {
        TestSupport.signIn("reader@example.org", "Ada Reader");
        FeedActivity feed = screens.start(FeedActivity.class, null);
        // Waits for more than three items, so index 2 exists and row 0 can still be an article.
        TestSupport.idleUntil("feed loaded", () -> feed.adapter.getItemCount() > 3);
        // a free user gets an ad row at position 2
        assertEquals(FeedModel.FeedItemType.Ad, feed.feedItems.get(2).getType());

        // Clicking row 0 must start ArticleActivity, which is then started with that Intent.
        ArticleActivity article = open(feed, row(feed.recyclerView, 0), ArticleActivity.class);
        ArticleModel shown = article.article;
        assertEquals(shown.getTitle(), article.titleView.getText().toString());
        // Waits until the view count text no longer starts with "0 ", i.e. the visit has been
        // counted.
        TestSupport.idleUntil("views counted", () -> !article.viewsView.getText().toString().startsWith("0 "));

        int likes = Integer.parseInt(shown.getLikes());
        article.likesView.performClick();
        TestSupport.idleUntil("liked", () -> article.article.isLiked());
        // The expected text is the new count plus the singular string for 1 and the plural from 2
        // on. So 4 likes become "5 " plus R.string.likes, and 0 likes become "1 " plus
        // R.string.like.
        assertEquals((likes + 1) + " " + context.getString(likes + 1 >= 2 ? R.string.likes : R.string.like),
                article.likesView.getText().toString());
        article.likesView.performClick();
        TestSupport.idleUntil("unliked", () -> !article.article.isLiked());
        // A second click undoes the like, so the text starts with the original count again.
        assertTrue(article.likesView.getText().toString().startsWith(likes + " "));

        // The bookmark action must record the article in the local CRUD store, keyed by its id
        // parsed as an int.
        menu(article, R.id.action_bookmark);
        assertTrue(CRUD.isBookmarked(context, Integer.parseInt(shown.getId())));
        menu(article, R.id.action_share);
        // Peeks without consuming, so the next line can still take the share Intent once it has
        // been started.
        TestSupport.idleUntil("share sheet", () -> shadowOf(article).peekNextStartedActivity() != null);
        Intent share = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is URL-decoded before searching it for the article's /feed/ path.
        assertTrue(Uri.decode(share.getStringExtra(Intent.EXTRA_TEXT)).contains("/feed/" + shown.getId()));

        BookmarksActivity bookmarks = screens.start(BookmarksActivity.class, null);
        // Exactly one bookmark is expected, the article bookmarked above.
        TestSupport.idleUntil("bookmarks loaded", () -> bookmarks.adapter.getItemCount() == 1);
        assertEquals(shown.getTitle(), text(row(bookmarks.recyclerView, 0), R.id.title));

        // signed out, a like asks for the login screen
        User.clearUser(context);
        // The article screen is still open after clearUser, and a like from it now starts
        // LoginActivity.
        article.likesView.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchByWordAndByCategory() {
        SearchActivity search = screens.start(SearchActivity.class, null);
        search.searchIcon.performClick();
        // Empty input only shows the keyword toast and starts no screen.
        assertEquals(context.getString(R.string.search_keyword), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // The input is padded with spaces, yet every result must contain "love", compared in lower
        // case.
        search.searchInput.setText("  love ");
        search.searchIcon.performClick();
        SearchResultActivity byWord = start(shadowOf(search).getNextStartedActivity(), SearchResultActivity.class);
        TestSupport.idleUntil("word results", () -> byWord.progressBar.getVisibility() == View.GONE);
        assertTrue(byWord.articles.size() > 0);
        for (ArticleModel a : byWord.articles) {
            assertTrue((a.getTitle() + a.getContent()).toLowerCase().contains("love"));
        }

        // There is one chip per entry of R.array.categories, and the last one is tapped.
        FlexboxLayout categories = search.categoriesLayout;
        String[] names = context.getResources().getStringArray(R.array.categories);
        assertEquals(names.length, categories.getChildCount());
        int last = names.length - 1;
        categories.getChildAt(last).performClick();
        SearchResultActivity byCategory = start(shadowOf(search).getNextStartedActivity(), SearchResultActivity.class);
        // The category name becomes the results screen's title and must also be the category of
        // every result.
        assertEquals(names[last], byCategory.getSupportActionBar().getTitle().toString());
        TestSupport.idleUntil("category results", () -> byCategory.progressBar.getVisibility() == View.GONE);
        assertTrue(byCategory.articles.size() > 0);
        for (ArticleModel a : byCategory.articles) {
            assertEquals(names[last], a.getCategory());
        }
    }

    @Test
    public void searchResultsThatArriveBeforeTheScreenIsShownAreKept() {
        // A word search: query "love" with category -1.
        Intent intent = new Intent(context, SearchResultActivity.class).putExtra(SearchResultActivity.EXTRA_QUERY, "love")
                .putExtra(SearchResultActivity.EXTRA_CATEGORY, -1);
        // Only create() runs, so the search goes out while the screen is not yet started.
        ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, intent).create();
        try {
            SearchResultActivity results = controller.get();   // created, the search sent, not started yet
            TestSupport.idleUntil("the results", () -> !results.articles.isEmpty());
            // Starting and resuming after the results have arrived must still leave the progress
            // bar gone.
            controller.start().resume();
            assertEquals(View.GONE, results.progressBar.getVisibility());
        } finally {
            controller.close();
        }
    }

    @Test
    public void storedNotificationsOpenTheirTarget() {
        // Three stored notifications of types horoscope, feed and web, and only the web one
        // carries a link.
        insert("Your day", "2024050103", "horoscope", null);
        insert("New article", "2", "feed", null);
        insert("Our page", "", "web", "https://example.org/page");
        NotificationsActivity list = screens.start(NotificationsActivity.class, null);
        assertEquals(3, list.mAdapter.getItemCount());
        // Tab 2 narrows the list to a single row, and tab 0 brings all three back.
        list.mTabLayout.getTabAt(2).select();
        assertEquals(1, list.mAdapter.getItemCount());
        list.mTabLayout.getTabAt(0).select();

        // rows are newest first: web, feed, horoscope
        row(list.mNotificationList, 2).performClick();
        TestSupport.idleUntil("horoscope opened", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent horoscope = shadowOf(list).getNextStartedActivity();
        assertEquals(HoroscopeDetailActivity.class.getName(), horoscope.getComponent().getClassName());
        // The horoscope row's content must open HoroscopeDetailActivity with a horoscope dated
        // 01/05/2024.
        assertEquals("01/05/2024", ((HoroscopeModel) horoscope.getSerializableExtra(HoroscopeSlideFragment.EXTRA)).getDate());

        row(list.mNotificationList, 1).performClick();
        TestSupport.idleUntil("article opened", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent article = shadowOf(list).getNextStartedActivity();
        // The article extra is an ArticleModel in JSON, and its id must be "2", the feed
        // notification's content.
        assertEquals("2", new Gson().fromJson(article.getStringExtra(ArticleActivity.EXTRA_ARTICLE), ArticleModel.class).getId());

        row(list.mNotificationList, 0).performClick();
        // The web row starts BrowserActivity, which must load the stored link.
        BrowserActivity browser = start(shadowOf(list).getNextStartedActivity(), BrowserActivity.class);
        assertEquals("https://example.org/page", shadowOf(browser.webView).getLastLoadedUrl());
        // After all three rows have been opened, CRUD.countNotifications must be 0.
        assertEquals(0, CRUD.countNotifications(context));

        // Clearing asks for confirmation, and the positive button must empty the store and show
        // the empty view.
        menu(list, R.id.action_clear_notification);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle so the deletion reaches the list before its views are checked.
        TestSupport.idleFor(50);
        assertEquals(View.VISIBLE, list.mEmptyView.getVisibility());
        assertEquals(0, CRUD.getNotifications(context, null).size());
    }

    @Test
    public void webViewProgressFollowsThePage() {
        Intent intent = new Intent(context, WebViewActivity.class).putExtra("url", "https://example.org/");
        WebViewActivity web = screens.start(WebViewActivity.class, intent);
        WebView view = web.webView;
        // Calls the WebChromeClient the screen registered, as a loading page would, and the
        // progress bar must show the same 40.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, web.webProgress.getProgress());
    }

    private void insert(String title, String content, String type, String link) {
        // Each row gets id 0 and the same timestamp. The test expects the last one inserted at row
        // 0.
        CRUD.db(context).notificationDao().insert(new NotificationEntity(0, title, content, type, "", link, 0, "2024-05-01 08:00:00"));
    }

    private static View row(RecyclerView list, int position) {
        // Lets layout run first, because findViewHolderForAdapterPosition returns null for a row
        // that is not laid out, and the next call would then throw.
        TestSupport.idleFor(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Clicks the row and starts the screen it launched, after checking that screen's class.
     */
    private <T extends Activity> T open(Activity from, View row, Class<T> type) {
        row.performClick();
        return start(shadowOf(from).getNextStartedActivity(), type);
    }

    /**
     * Fails if the Intent targets another class. Otherwise it starts that class with the Intent,
     * so the screen gets its extras.
     */
    private <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return screens.start(type, intent);
    }
}
