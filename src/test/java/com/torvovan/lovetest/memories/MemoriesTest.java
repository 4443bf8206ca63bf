/*
 * Robolectric tests of the memories tab against the local API server. Memory images live as files
 * under the app's files directory, in `firebase-storage/memories/<user id>/<memory id>`. `setUp`
 * clears the static memory lists, sort order and loading flag, makes the user a free one, signs in
 * a fresh user and fetches that user's ID token for direct API calls. `seed` adds memories through
 * the API and `serverList` reads them back, so tests can set up and check server state without the
 * screens. `pickPhotos` answers the photo picker with generated PNG files, and the fixed screen
 * qualifiers give every test the same layout size.
 */
package com.torvovan.lovetest.memories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.activities.V3_EditMemoryActivity;
import com.torvovan.lovetest.activities.V3_FullImageActivity;
import com.torvovan.lovetest.activities.V3_MainActivity;
import com.torvovan.lovetest.activities.account.LoginActivity;
import com.torvovan.lovetest.api.AddMemoryImageTask;
import com.torvovan.lovetest.api.AddMemoryTask;
import com.torvovan.lovetest.api.ApiCalls;
import com.torvovan.lovetest.api.MemoriesTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.MemoriesLoadedEvent;
import com.torvovan.lovetest.api.events.NewMemoryEvent;
import com.torvovan.lovetest.api.events.NewMemoryImageEvent;
import com.torvovan.lovetest.model.MemoriesItem;
import com.torvovan.lovetest.model.MemoryModel;
import com.torvovan.lovetest.model.User;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The memories tab against the local API server: add, browse and sort, view/share/edit/delete, and the refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MemoriesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by `seed` and `serverList` for API calls made outside any screen. Each call passes
     * the token from `setUp`.
     */
    private final ApiCalls api = new ApiCalls();
    @Rule
    public final TestSupport.Screens screens = new TestSupport.Screens();
    /**
     * Set afresh in `setUp`: `user.getId()` names the storage folder, and `token` authenticates
     * the direct API calls.
     */
    private User user;
    private String token;

    @Before
    public void setUp() {
        // Called before the external storage setup and before any screen shares a file through the
        // provider.
        TestSupport.forgetFileProviderRoots();
        // As on a device, the public Pictures folder lies under the external storage root (FileProvider's external-path).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // These lists and flags are static and outlive a test, so each test starts from an empty,
        // newest-first, idle tab.
        LoveTestApp.memories.clear();
        LoveTestApp.memoriesList.clear();
        LoveTestApp.memories_sort = LoveTestApp.SORT_DESC;
        LoveTestApp.loading = false;
        LoveTestApp.premiumUser = -1;   // ad rows come between the memories of a free user
        // The timestamp makes the email unique, so the server holds no memories from earlier tests
        // for this user.
        user = TestSupport.signIn("mem" + System.nanoTime() + "@example.com", "Mia");
        // `getIdToken(true)` asks for a fresh token. The test waits until the task completes
        // before reading it.
        Task<GetTokenResult> t = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        TestSupport.idleUntil("a token", t::isComplete);
        token = t.getResult().getToken();
        // Granted up front, so the picker and share paths do not stop to ask for permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A memory with its images stored in the Storage stand-in, added through the API. */
    private String seed(String post, String at, int images) throws Exception {
        // Adds the memory and gets its id. Each image is then written into that memory's storage
        // folder and registered with `AddMemoryImageTask` by file name and file uri.
        String id = String.valueOf(api.run(new AddMemoryTask(api.bus, new APIWrapper()), NewMemoryEvent.class, token, post, at, "en").getId());
        for (int i = 0; i < images; i++) {
            File f = new File(app.getFilesDir(), "firebase-storage/memories/" + user.getId() + "/" + id + "/p" + i + ".png");
            photo(f);
            api.run(new AddMemoryImageTask(api.bus, new APIWrapper()), NewMemoryImageEvent.class, token, id, f.getName(), Uri.fromFile(f).toString(), "en");
        }
        return id;
    }

    /**
     * Creates any missing parent folders and writes a 40x30 PNG, returning its file uri.
     */
    private static Uri photo(File f) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /**
     * Lists the user's memories straight from the server in DESC order. Tests index into this list
     * or count its length.
     */
    private JSONArray serverList() {
        return api.run(new MemoriesTask(api.bus, new APIWrapper()), MemoriesLoadedEvent.class, token, "DESC", "50", "0", "en").getData();
    }

    /** The main screen on its memories tab. */
    private V3_MainActivity openTab() {
        V3_MainActivity main = screens.start(V3_MainActivity.class, null);
        main.findViewById(R.id.action_memories).performClick();
        TestSupport.idleFor(100);
        return main;
    }

    /** Taps "add photos" and answers the picker with the given files. */
    private void pickPhotos(V3_MainActivity host, int count) throws Exception {
        host.findViewById(R.id.upload_image).performClick();
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent result = new Intent();   // one photo comes as the data uri, several as clip data
        Uri first = photo(new File(app.getCacheDir(), "pick0.png"));
        // `newRawUri` with an empty label carries the first photo, and the loop adds the rest as
        // further clip items.
        if (count == 1) result.setData(first);
        else result.setClipData(ClipData.newRawUri("", first));
        for (int i = 1; i < count; i++) result.getClipData().addItem(new ClipData.Item(photo(new File(app.getCacheDir(), "pick" + i + ".png"))));
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, result);
        // `memoriesList` holds the picked photos. The wait ends once all of them have been taken
        // in.
        TestSupport.idleUntil("the picked photos", () -> LoveTestApp.memoriesList.size() == count);
        TestSupport.idleFor(50);
    }

    @Test
    public void addMemoryWithTwoPhotosUploadsThemAndListsIt() throws Exception {
        // Three photos are picked, then the third is removed in the thumbnail dialog, leaving two
        // to post.
        V3_MainActivity host = openTab();
        pickPhotos(host, 3);
        host.findViewById(R.id.post_thumbnail).performClick();
        RecyclerView picked = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        TestSupport.idleFor(100);
        assertEquals(3, picked.getChildCount());
        picked.getChildAt(2).findViewById(R.id.remove).performClick();
        assertEquals(2, LoveTestApp.memoriesList.size());
        assertEquals("2", text(host, R.id.image_count));

        // The location dialog fills the post's place, shown with a leading "- ".
        host.findViewById(R.id.at).performClick();
        AlertDialog place = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) place.findViewById(R.id.edt_location)).setText("Snowdon");
        place.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(10);
        assertEquals("- Snowdon", text(host, R.id.post_at));

        ((EditText) host.findViewById(R.id.post_body)).setText("Our first snowy walk in the hills");
        host.findViewById(R.id.post).performClick();
        // Waits until the new memory is listed with both images, then idles a further second
        // before the files are checked.
        TestSupport.idleUntil("the new memory in the list", () -> LoveTestApp.memories.size() == 1
                && LoveTestApp.memories.get(0).getMemory().countImages() == 2);
        TestSupport.idleFor(1000);

        MemoryModel memory = LoveTestApp.memories.get(0).getMemory();
        assertEquals("Snowdon", memory.getAt());
        File folder = new File(app.getFilesDir(), "firebase-storage/memories/" + user.getId() + "/" + memory.getId());
        // Both uploaded images sit in the memory's storage folder.
        assertEquals(2, folder.list().length);
        RecyclerView list = host.findViewById(R.id.memories_recycler_view);
        assertEquals(101, list.getAdapter().getItemViewType(0));
        assertEquals("Our first snowy walk in the hills", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // After posting, the composer is reset: no picked photos, an empty body and the post
        // button back.
        assertTrue(LoveTestApp.memoriesList.isEmpty());
        assertEquals("", text(host, R.id.post_body));
        assertEquals(View.VISIBLE, host.findViewById(R.id.post).getVisibility());
    }

    @Test
    public void aMemoryWithMorePhotosThanARowShowsIsListed() throws Exception {
        seed("Five photos of the lake", "", 5);   // rows have room for four; a fifth falls back to the one-photo row
        V3_MainActivity host = openTab();
        RecyclerView list = host.findViewById(R.id.memories_recycler_view);
        TestSupport.idleUntil("the memory's row", () -> list.getChildCount() > 0);
        assertEquals("Five photos of the lake", LoveTestApp.memories.get(0).getMemory().getPost());
    }

    @Test
    public void browsePagesWithAdsAndSortsOldestFirst() throws Exception {
        // Sixteen memories with one photo each are more than one page holds.
        for (int i = 0; i < 16; i++) seed("Memory number " + i, "", 1);
        V3_MainActivity host = openTab();
        // The first page holds 12 items, with an ad at index 3. Newest comes first, so the last
        // memory seeded leads the list.
        TestSupport.idleUntil("page 1", () -> LoveTestApp.memories.size() == 12);
        assertEquals(MemoriesItem.MemoryItemType.Ad, LoveTestApp.memories.get(3).getType());
        assertEquals("Memory number 15", LoveTestApp.memories.get(0).getMemory().getPost());

        RecyclerView list = host.findViewById(R.id.memories_recycler_view);
        TestSupport.idleUntil("page 2", () -> {   // scrolls down like a person until the next page is in
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            TestSupport.idleFor(300);
            return LoveTestApp.memories.size() > 12 && !LoveTestApp.loading;
        });
        // Counts the memory rows and requires every other row to differ in type from the one
        // before it, so two ads never sit side by side. Index 0 is a memory, so `i - 1` is never
        // reached at 0.
        int memories = 0;
        for (int i = 0; i < LoveTestApp.memories.size(); i++) {
            MemoriesItem item = LoveTestApp.memories.get(i);
            if (item.getType() == MemoriesItem.MemoryItemType.Memory) memories++;
            else assertNotEquals("two ads together at " + i, item.getType(), LoveTestApp.memories.get(i - 1).getType());
        }
        // All 16 memories appear once both pages are in, and the adapter shows every item in the
        // list.
        assertEquals(16, memories);
        assertEquals(LoveTestApp.memories.size(), list.getAdapter().getItemCount());

        // Item 1 of the sort dialog selects oldest first. The list reloads its first page of 12
        // starting with the first memory seeded.
        host.findViewById(R.id.sort_tv).performClick();
        TestSupport.idleFor(50);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(sort.getListView()).performItemClick(1);
        TestSupport.idleUntil("the oldest first", () -> LoveTestApp.memories.size() == 12
                && "Memory number 0".equals(LoveTestApp.memories.get(0).getMemory().getPost()));
        assertEquals(LoveTestApp.SORT_ASC, LoveTestApp.memories_sort);
    }

    @Test
    public void viewShareEditAndDeleteAMemory() throws Exception {
        // The picnic is seeded first, so in newest-first order it is row 1 and server entry 1. The
        // kept memory is row 0.
        seed("A picnic by the lake with friends", "Lake Como", 2);
        String keep = seed("Dinner at the little place", "", 1);
        V3_MainActivity host = openTab();
        TestSupport.idleUntil("the list", () -> LoveTestApp.memories.size() == 2);
        RecyclerView list = host.findViewById(R.id.memories_recycler_view);
        // A click on a row opens the full-image screen for that memory, with its text, place and
        // two images.
        list.getChildAt(1).performClick();

        Intent fullIntent = shadowOf(host).getNextStartedActivity();
        V3_FullImageActivity full = screens.start(V3_FullImageActivity.class, fullIntent);
        assertEquals("A picnic by the lake with friends", text(full, R.id.post));
        assertEquals("Lake Como", text(full, R.id.location));
        assertEquals(2, ((ViewPager2) full.findViewById(R.id.view_pager)).getAdapter().getItemCount());

        // The download menu item shares the image through a chooser, whose send intent carries a
        // content uri.
        shadowOf(full).clickMenuItem(R.id.action_download);
        TestSupport.idleUntil("the share sheet", () -> shadowOf(full).peekNextStartedActivity() != null);
        Intent share = shadowOf(full).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        shadowOf(full).clickMenuItem(R.id.action_edit);
        Intent editIntent = shadowOf(full).getNextStartedActivity();
        V3_EditMemoryActivity edit = screens.start(V3_EditMemoryActivity.class, editIntent);
        ((EditText) edit.findViewById(R.id.post_body)).setText("A picnic by the lake, then rain");
        shadowOf(edit).clickMenuItem(R.id.action_add);
        TestSupport.idleUntil("the update", edit::isFinishing);
        // The edit screen's result is handed to the full-image screen by hand, which then shows
        // the new text. The server holds the new text too.
        shadowOf(full).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("A picnic by the lake, then rain", text(full, R.id.post));
        assertEquals("A picnic by the lake, then rain", serverList().getJSONObject(1).getString("post"));

        shadowOf(full).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs in the background: the test idles, then waits until the screen finishes
        // with `RESULT_OK`.
        TestSupport.idleFor(1500);
        TestSupport.idleUntil("the delete", full::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
        assertEquals(1, serverList().length());
        assertEquals(keep, serverList().getJSONObject(0).getString("id"));
        // Deleting the memory also removes its image files from storage. The server keeps only the
        // other memory.
        assertFalse(new File(app.getFilesDir(), "firebase-storage/memories/" + user.getId() + "/" + full.memory.getId() + "/p0.png").exists());

        // the main screen hands the deleted row's index to the tab
        assertEquals(2, list.getAdapter().getItemCount());
        // Until this result is delivered the tab still lists two rows. Afterwards only the kept
        // memory remains.
        shadowOf(host).receiveResult(fullIntent, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(keep, LoveTestApp.memories.get(0).getMemory().getId());
    }

    @Test
    public void shortTextIsRefusedBeforeAnyRequest() throws Exception {
        V3_MainActivity host = openTab();
        pickPhotos(host, 1);
        EditText body = host.findViewById(R.id.post_body);
        // "Too short" is rejected with the `write_something` error. The post button stays enabled,
        // and no memory reaches the server.
        body.setText("Too short");
        host.findViewById(R.id.post).performClick();
        assertEquals(app.getString(R.string.write_something), body.getError().toString());
        assertTrue(host.findViewById(R.id.post).isEnabled());
        TestSupport.idleFor(200);
        assertEquals(0, serverList().length());
    }

    @Test
    public void failedUploadGivesTheComposerBack() throws Exception {
        V3_MainActivity host = openTab();
        pickPhotos(host, 2);
        // The picked photos are read from the external lovetest folder when the upload runs.
        // Deleting them there makes the upload fail.
        for (File f : app.getExternalFilesDir("lovetest").listFiles()) f.delete();
        ((EditText) host.findViewById(R.id.post_body)).setText("A memory whose photos vanished");
        host.findViewById(R.id.post).performClick();
        TestSupport.idleFor(300);
        // The progress view shows while the upload is tried and is gone once it fails.
        assertEquals(View.VISIBLE, host.findViewById(R.id.progress_container).getVisibility());
        TestSupport.idleUntil("the failed upload", () -> {
            TestSupport.idleFor(200);
            return host.findViewById(R.id.progress_container).getVisibility() == View.GONE;
        });
        assertEquals(View.VISIBLE, host.findViewById(R.id.post).getVisibility());
        assertTrue(host.findViewById(R.id.post).isEnabled());
        // After the failure the composer keeps both picked photos and its post button, and the
        // server holds nothing.
        assertEquals(2, LoveTestApp.memoriesList.size());
        assertEquals(0, serverList().length());
    }

    @Test
    public void signedOutPostOpensLogin() {
        // With no Firebase user and no cached user, post opens the login screen instead of sending
        // anything.
        FirebaseAuth.getInstance().signOut();
        User.clearUser(app);
        V3_MainActivity host = openTab();
        host.findViewById(R.id.post).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
