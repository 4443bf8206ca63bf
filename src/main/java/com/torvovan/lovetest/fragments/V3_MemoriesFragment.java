/*
 * Shows the user's memories feed and lets them write a new memory with up to four images. The list
 * lives in the static LoveTestApp.memories, with ad rows inserted for non-premium users.
 * MemoriesTask and MoreMemoriesTask load it, and they, like the posting tasks, are handed
 * EventBus.getDefault(); the @Subscribe handlers here then move the list and the posting flow on
 * while the fragment is started. Posting is a chain: AddMemoryTask, then one Firebase Storage
 * upload per selected image, then AddMemoryImageTask per download URL, then a reload. Selected
 * images live in LoveTestApp.memoriesList, and each network call first fetches a fresh Firebase ID
 * token when the cached one is empty or expired.
 */
package com.torvovan.lovetest.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.activities.NotificationsActivity;
import com.torvovan.lovetest.activities.V3_SubscriptionActivity;
import com.torvovan.lovetest.activities.account.LoginActivity;
import com.torvovan.lovetest.adapter.V3_DeleteImageAdapter;
import com.torvovan.lovetest.adapter.V3_MemoriesAdapter;
import com.torvovan.lovetest.api.AddMemoryTask;
import com.torvovan.lovetest.api.MemoriesTask;
import com.torvovan.lovetest.api.MoreMemoriesTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.DeleteMemoryEvent;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.api.events.MediaContainerEvent;
import com.torvovan.lovetest.api.events.MemoriesLoadedEvent;
import com.torvovan.lovetest.api.events.MemoriesSortEvent;
import com.torvovan.lovetest.api.events.MoreMemoriesLoadedEvent;
import com.torvovan.lovetest.api.events.NewMemoryEvent;
import com.torvovan.lovetest.api.events.NewMemoryImageEvent;
import com.torvovan.lovetest.api.events.UploadProgressEvent;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.model.MemoriesItem;
import com.torvovan.lovetest.model.MemoryImageModel;
import com.torvovan.lovetest.model.MemoryModel;
import com.torvovan.lovetest.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as its own SwipeRefreshLayout listener; most of the data it works on is static in
 * LoveTestApp and outlives this view.
 */
public class V3_MemoriesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private V3_MemoriesAdapter adapter;
    private BottomSheetBehavior bottomSheetBehavior;
    private View bottomSheet;
    private AppCompatEditText postBody;
    private AppCompatTextView postAt;
    private AppCompatTextView sortText;
    private AppCompatImageView uploadImage;
    private AppCompatImageView atButton;
    private AppCompatImageView removeImage;
    private LinearLayoutCompat emptyView;
    private CardView mediaContainer;
    private CardView progressContainer;
    private AppCompatImageView thumbnail;
    private AppCompatTextView progressPercent;
    private AppCompatTextView imageCount;
    private AppCompatButton postButton;
    /**
     * Last bitmap decoded by the picker callback, replaced for every picked image.
     */
    private Bitmap bitmap;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set in onStop when a list refresh is still spinning, so that onStart can issue it again.
     */
    private boolean reloadOnStart;
    private View notifBadge;

    private View rootView;

    private MaterialToolbar toolbar;
    /**
     * Language code read once in onCreateView; the token-refresh path of initData sends this
     * value.
     */
    private String language;
    private BottomSheetDialog bottomSheetDialog;

    /**
     * One upload percentage per selected image, at most four. A slot at 100 counts as finished, so
     * slots with no image never pull the average down.
     */
    private int[] progressValues = {100, 100, 100, 100};
    private User user = null;
    /**
     * Cached Firebase ID token and its expiry in epoch seconds. The empty token and zero expiry
     * make the first request fetch a fresh one.
     */
    private String accessToken = "";
    private long accessTokenExpiry = 0;

    /**
     * These package-level getters let the upload listeners in this package reset the form and
     * reuse the token.
     */
    AppCompatEditText getPostBody() {
        return postBody;
    }

    AppCompatTextView getPostAt() {
        return postAt;
    }

    String getAccessToken() {
        return accessToken;
    }

    /**
     * Null clears every selected image; otherwise only the matching uri is removed. The three
     * views are hidden first, and refreshMediaPreview shows them again from what is left, so
     * removing one of three images leaves a preview with a count of 2.
     */
    public void removeSelectedImage(Uri uri) {
        if(uri==null){
            LoveTestApp.memoriesList.clear();
        } else {
            LoveTestApp.memoriesList.remove(uri);
        }
        removeImage.setVisibility(View.GONE);
        mediaContainer.setVisibility(View.GONE);
        imageCount.setVisibility(View.GONE);
        refreshMediaPreview();
    }

    /**
     * Called by the selection dialog's adapter: it removes the tapped image and closes the dialog,
     * and does nothing once the fragment has no activity.
     */
    private void onImageItemClick(View view, Uri uri, int index) {
        if (getActivity() != null) {
            removeSelectedImage(uri);
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * Sends taps on the custom action view through onOptionsItemSelected, because tapping an
     * action view does not raise the menu item's own selection callback.
     */
    private void onNotificationsClicked(MenuItem item, View view) {
        onOptionsItemSelected(item);
    }

    /**
     * Shows the badge only when CRUD counts at least one notification. notifBadge stays null until
     * the options menu is created, so earlier calls return at once.
     */
    private void updateNotificationBadge() {
        if (notifBadge == null) return;
        if(CRUD.countNotifications(getActivity()) == 0) {
            notifBadge.setVisibility(View.GONE);
        } else {
            notifBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapses an expanded compose sheet, then shows the selected images in a horizontal list
     * inside a bottom sheet dialog. The field holds the dialog only while it is showing, because
     * the dismiss listener sets it back to null.
     */
    private void showImagesDialog() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View dialogView = getLayoutInflater().inflate(R.layout.v3_dialog_images_list, null);

        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        V3_DeleteImageAdapter adapter = new V3_DeleteImageAdapter(getActivity(), LoveTestApp.memoriesList);

        adapter.setOnItemClickListener(this::onImageItemClick);

        recyclerView.setAdapter(adapter);

        bottomSheetDialog = new BottomSheetDialog(Objects.requireNonNull(getActivity()));
        bottomSheetDialog.setContentView(dialogView);
        Objects.requireNonNull(bottomSheetDialog.getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        bottomSheetDialog.show();
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bottomSheetDialog = null;
            }
        });
    }

    /**
     * The visibility switch runs after a delay, 200 ms when showing the progress and 1000 ms when
     * hiding it. The reset of progressValues to all 100 happens at once when status is false.
     */
    public void setPostingState(boolean status) {
        // Handler() binds to the calling thread's looper, so callers here run it on the main
        // thread, where event handlers with ThreadMode.MAIN and the Task callbacks run.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressContainer.setVisibility(status ? View.VISIBLE : View.GONE);
                postButton.setVisibility(status ? View.GONE : View.VISIBLE);
                uploadImage.setVisibility(status ? View.GONE : View.VISIBLE);
                atButton.setVisibility(status ? View.GONE : View.VISIBLE);
            }
        }, status ? 200 : 1000);

        if (!status) {
            progressValues = new int[]{100, 100, 100, 100};
        }
    }

    /**
     * One image shows the remove button; two or more show the count instead, and removal then goes
     * through the dialog. The thumbnail always shows the last uri added. The feed adapter is
     * notified only in the empty case.
     */
    public void refreshMediaPreview() {
        if (!LoveTestApp.memoriesList.isEmpty()) {
            if (LoveTestApp.memoriesList.size() == 1) {
                removeImage.setVisibility(View.VISIBLE);
                imageCount.setVisibility(View.GONE);
            } else {
                removeImage.setVisibility(View.GONE);
                imageCount.setText(String.valueOf(LoveTestApp.memoriesList.size()));
                imageCount.setVisibility(View.VISIBLE);
            }
            mediaContainer.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(LoveTestApp.memoriesList.get(LoveTestApp.memoriesList.size() - 1)).into(thumbnail);
        } else {
            removeImage.setVisibility(View.GONE);
            mediaContainer.setVisibility(View.GONE);
            imageCount.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Averages the four slots with integer division. With two images at 50 and 0 and two unused
     * slots at 100: (50 + 0 + 100 + 100) / 4 = 62.
     */
    public void updateProgressPercent() {
        int progress = (progressValues[0] + progressValues[1]
                + progressValues[2] + progressValues[3]) / 4;
        progressPercent.setText(progress + "%");
    }

    /**
     * Sets the shared sort order and the arrow on the sort label without reloading;
     * onMemoriesSortEvent reloads afterwards.
     */
    public void applySortOrder(boolean fromRecent) {
        if (fromRecent) {
            LoveTestApp.memories_sort = LoveTestApp.SORT_DESC;
            sortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
        } else {
            LoveTestApp.memories_sort = LoveTestApp.SORT_ASC;
            sortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
        }
    }

    /**
     * Appends a further page after the items already shown, numbering from the last item's index
     * plus one. LoveTestApp.memories must not be empty, because the first line reads its last
     * element outside the try; onLoadMore checks this before it asks for a page.
     */
    public void addMoreMemories(JSONArray array) {
        int index = LoveTestApp.memories.get(LoveTestApp.memories.size() - 1).getIndex() + 1;
        for (int i = 0; i < array.length(); i++) {
            try {
                // Extract data form json and build list object from
                JSONObject data = array.getJSONObject(i);

                Type listType = new TypeToken<ArrayList<MemoryImageModel>>() {
                }.getType();
                // The images field is itself a JSON string, which Gson parses into
                // MemoryImageModel objects.
                ArrayList<MemoryImageModel> images = new Gson().fromJson(data.getString("images"), listType);

                // Ads are added only when premiumUser is -1, and the check on the last item keeps
                // two ad rows apart. Here the ad goes only to the adapter, while each memory item
                // is added to both LoveTestApp.memories and the adapter.
                if(LoveTestApp.premiumUser==-1) {
                    // add an ad item at index 3, then at 10 and every sixth index after
                    boolean addAd = index == 3 || (index > 6 && (index-4)%6==0);
                    if (addAd && LoveTestApp.memories.get(LoveTestApp.memories.size() - 1).getType() != MemoriesItem.MemoryItemType.Ad) {
                        MemoriesItem ad = new MemoriesItem(index, null, MemoriesItem.MemoryItemType.Ad);
                        adapter.add(ad);
                        index++;
                    }
                }

                // Add post object
                MemoriesItem item = new MemoriesItem(index, new MemoryModel(data.getString("id"),
                        data.getString("user_id"), data.getString("post"),
                        data.getString("at"), data.getString("created"),
                        images), MemoriesItem.MemoryItemType.Memory);
                LoveTestApp.memories.add(item);
                adapter.add(item);

                index++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets paging to the first page and, when clearList is true, empties the shared list. A
     * request is sent only when the list is then empty and a user is set, so initData(false) with
     * items loaded only resets the page.
     */
    public void initData(boolean clearList) {
        LoveTestApp.current_memories_page = 1;
        if (clearList) {
            LoveTestApp.memories.clear();
        }
        if (LoveTestApp.memories.isEmpty() && user!=null) {
            swipeRefresh.setRefreshing(true);
            // The token is reused until the current epoch second reaches accessTokenExpiry;
            // getIdToken(true) makes Firebase issue a new one.
            if(accessToken.isEmpty() || System.currentTimeMillis() / 1000 >= accessTokenExpiry) {
                // This local FirebaseUser hides the User field within the block.
                FirebaseUser user = LoveTestApp.getAuth().getCurrentUser();
                if (user != null) {
                    user.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                        @Override
                        public void onSuccess(GetTokenResult result) {
                            V3_MemoriesFragment.this.accessToken = result.getToken();
                            V3_MemoriesFragment.this.accessTokenExpiry = result.getExpirationTimestamp();
                            // Offset 0 asks for the first page of MEMORIES_PAGE_SIZE items in the
                            // current sort order.
                            new MemoriesTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken, LoveTestApp.memories_sort, String.valueOf(LoveTestApp.MEMORIES_PAGE_SIZE), String.valueOf(0), language);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Stops the spinner, since no load was started.
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                }
            } else {
                new MemoriesTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken, LoveTestApp.memories_sort, String.valueOf(LoveTestApp.MEMORIES_PAGE_SIZE), String.valueOf(0), getString(R.string.language_code));
            }
        }
    }

    /**
     * Rebuilds the shared list from a first-page response, numbering from 0. For a non-premium
     * user, posts at 0, 1 and 2 are followed by an ad at 3, so the fourth post gets index 4, and
     * later ads land at 10, 16 and so on. The whole list then goes to the adapter, and the empty
     * view is updated.
     */
    public void initMemories(JSONArray array) {
        LoveTestApp.memories.clear();

        int index = 0;
        for (int i = 0; i < array.length(); i++) {
            try {
                // Extract data form json and build list object from
                JSONObject data = array.getJSONObject(i);

                Type listType = new TypeToken<ArrayList<MemoryImageModel>>() {
                }.getType();
                ArrayList<MemoryImageModel> images = new Gson().fromJson(data.getString("images"), listType);

                if(LoveTestApp.premiumUser==-1) {
                    // add an ad item at index 3, then at 10 and every sixth index after
                    boolean addAd = index == 3 || (index > 6 && (index-4)%6==0);
                    // By the time index reaches 3 the list holds at least three items, so reading
                    // its last element has an item to read.
                    if (addAd && LoveTestApp.memories.get(LoveTestApp.memories.size() - 1).getType() != MemoriesItem.MemoryItemType.Ad) {
                        MemoriesItem ad = new MemoriesItem(index, null, MemoriesItem.MemoryItemType.Ad);
                        LoveTestApp.memories.add(ad);
                        index++;
                    }
                }

                // Add post object
                MemoriesItem item = new MemoriesItem(index, new MemoryModel(data.getString("id"),
                        data.getString("user_id"), data.getString("post"),
                        data.getString("at"), data.getString("created"),
                        images), MemoriesItem.MemoryItemType.Memory);
                LoveTestApp.memories.add(item);

                index++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adapter.submit(LoveTestApp.memories);
        setListVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            if (requestCode == Utils.FILES_REQUEST) {
                ArrayList<Uri> uriList = new ArrayList<>();
                if (requestCode == Utils.FILES_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
                    // A single pick arrives through getData, a multiple pick as ClipData items.
                    if(data.getData() != null) {
                        uriList.add(data.getData());
                    } else if(data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        for (int i = 0; i < clipData.getItemCount(); i++) uriList.add(clipData.getItemAt(i).getUri());
                    }
                    // The selection holds at most four images in total: with three already
                    // selected, picking two gives 5, and nothing is added.
                    if(uriList.size() + LoveTestApp.memoriesList.size() <= 4) {
                        // Counts picked images whose load has not ended yet. It is an array so
                        // that the anonymous callbacks can decrement it.
                        final int[] pending = {uriList.size()};
                        for(Uri uri: uriList){

                            // Glide decodes each uri at full size and calls back on the main
                            // thread.
                            Glide.with(Objects.requireNonNull(getContext())).asBitmap().load(uri).into(new CustomTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                                @Override
                                public void onResourceReady(@NonNull Bitmap b, @Nullable Transition<? super Bitmap> transition) {
                                    bitmap = b;
                                    int width = bitmap.getWidth();
                                    int height = bitmap.getHeight();
                                    // Landscape images are capped by width, and the rest, square
                                    // ones included, by height, keeping the aspect ratio. If
                                    // MAX_IMAGE_WIDTH were 1000, a 4000 x 3000 image would become
                                    // 1000 x 750 (1000 * 3000 / 4000). Multiplying before dividing
                                    // keeps integer precision.
                                    if (width > height) {
                                        if (width > Utils.MAX_IMAGE_WIDTH) {
                                            width = Utils.MAX_IMAGE_WIDTH;
                                            height = width * b.getHeight() / b.getWidth();
                                        }
                                    } else {
                                        if (height > Utils.MAX_IMAGE_HEIGHT) {
                                            height = Utils.MAX_IMAGE_HEIGHT;
                                            width = height * b.getWidth() / b.getHeight();
                                        }
                                    }
                                    try {
                                        // The scaled image is written as a JPEG at quality 100 to
                                        // a temp file and exposed through the FileProvider
                                        // authority package name plus ".provider"; that content
                                        // uri is what gets uploaded later.
                                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                                        File file = Utils.getTempFile(getActivity(), "memories");

                                        FileOutputStream out = new FileOutputStream(file);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        out.flush();
                                        out.close();

                                        Uri fileUri = FileProvider.getUriForFile(getActivity(), getContext().getPackageName() + ".provider", file);
                                        LoveTestApp.memoriesList.add(fileUri);

                                        // The preview refresh is triggered once every picked uri
                                        // has finished, in whatever order they finish.
                                        if(--pending[0]==0) {
                                            EventBus.getDefault().post(new MediaContainerEvent(0));
                                        }

                                    } catch (IOException ignored) {
                                        Utils.makeToast(getActivity(), getString(R.string.something_wrong));
                                        // A failed write still counts as finished, so the preview
                                        // refresh is not held back.
                                        if(--pending[0]==0) {
                                            EventBus.getDefault().post(new MediaContainerEvent(0));
                                        }
                                    }
                                }
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    // A failed load also counts down, so the last image to finish
                                    // still posts the refresh.
                                    if(--pending[0]==0) {
                                        EventBus.getDefault().post(new MediaContainerEvent(0));
                                    }
                                }
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {}
                            });
                        }
                    } else {
                        Utils.makeToast(getActivity(), getString(R.string.error_max_post_pictures, 4));
                    }
                } else if (requestCode == Utils.URL_REQUEST && resultCode == Activity.RESULT_OK) {
                    refreshMediaPreview();
                }
            } else if (requestCode == Utils.REQUEST_FULL_SCREEN) {
                // RESULT_CANCELED calls initData(false), which fetches only when the shared list
                // is empty.
                if (resultCode == Activity.RESULT_CANCELED) {
                    initData(false);
                }
            }
        } catch (Exception e) {
            Utils.makeToast(getActivity(), getString(R.string.something_wrong));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called to initialize menu
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The notification item uses a custom action view that holds the badge; the badge is
        // looked up here and updated at once.
        inflater.inflate(R.menu.notification_v3, menu);
        MenuItem item = menu.findItem(R.id.action_notifications);
        View actionView = item.getActionView();

        notifBadge = actionView.findViewById(R.id.notif_badge);
        updateNotificationBadge();

        actionView.setOnClickListener(v -> onNotificationsClicked(item, v));

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called to have the fragment instantiate its user interface view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read while the fragment is attached, for use from later callbacks.
        language = getString(R.string.language_code);

        rootView = inflater.inflate(R.layout.v3_fragment_memories, container, false);

        toolbar = rootView.findViewById(R.id.toolbar);
        emptyView = rootView.findViewById(R.id.empty_memories);
        recyclerView = rootView.findViewById(R.id.memories_recycler_view);
        sortText = rootView.findViewById(R.id.sort_tv);
        postBody = rootView.findViewById(R.id.post_body);
        postAt = rootView.findViewById(R.id.post_at);
        uploadImage = rootView.findViewById(R.id.upload_image);
        atButton = rootView.findViewById(R.id.at);
        removeImage = rootView.findViewById(R.id.remove_image);
        thumbnail = rootView.findViewById(R.id.post_thumbnail);
        mediaContainer = rootView.findViewById(R.id.media_container);
        progressContainer = rootView.findViewById(R.id.progress_container);
        progressPercent = rootView.findViewById(R.id.progress_percent);
        imageCount = rootView.findViewById(R.id.image_count);
        postButton = rootView.findViewById(R.id.post);
        bottomSheet = rootView.findViewById(R.id.bottom_sheet);
        // Behavior of the compose sheet, which showImagesDialog collapses before the image dialog
        // opens.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        // Pull-to-refresh calls onRefresh on this fragment.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.myPrimaryColor, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteMemoryEvent(DeleteMemoryEvent event) {
        // Removes the row at the index the event carries.
        adapter.remove(event.getIndex());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaContainerEvent(MediaContainerEvent event) {
        refreshMediaPreview();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemoriesLoadedEvent(MemoriesLoadedEvent event) {
        swipeRefresh.setRefreshing(false);
        if (event.isSuccess()) {
            initMemories(event.getData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemoriesSortEvent(MemoriesSortEvent event) {
        applySortOrder(event.isFromRecent());
        initData(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoreMemoriesLoadedEvent(MoreMemoriesLoadedEvent event) {
        swipeRefresh.setRefreshing(false);
        if (event.isSuccess()) {
            addMoreMemories(event.getData());
        }
        adapter.setLoaded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMemoryEvent(NewMemoryEvent event) {
        if(event.isSuccess()){
            uploadMemory(event.getId());
        } else {
            setPostingState(false);
            EventBus.getDefault().post(new ErrorEvent(getString(R.string.something_wrong)));
        }

        postButton.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMemoryImageEvent(NewMemoryImageEvent event){
        int progress = (progressValues[0] + progressValues[1]
                + progressValues[2] + progressValues[3]) / 4;

        if(event.isSuccess() && progress==100){
            initData(true);
        }
    }

    /**
     * Called when a menu item is clicked
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the notifications screen for the notifications item, and returns the result of
        // super in every case.
        if (item.getItemId() == R.id.action_notifications) {
            NotificationsActivity.newInstance(getActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the SwipeRefreshLayout is pulled to refresh the contents
     */
    @Override
    public void onRefresh() {
        LoveTestApp.current_memories_page = 1;
        if(user==null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            swipeRefresh.setRefreshing(false);
        } else {
            if(accessToken.isEmpty() || System.currentTimeMillis() / 1000 >= accessTokenExpiry) {
                LoveTestApp.getAuth().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult result) {
                        V3_MemoriesFragment.this.accessToken = result.getToken();
                        V3_MemoriesFragment.this.accessTokenExpiry = result.getExpirationTimestamp();
                        new MemoriesTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken, LoveTestApp.memories_sort, String.valueOf(LoveTestApp.MEMORIES_PAGE_SIZE), String.valueOf(0), getString(R.string.language_code));
                    }
                }).addOnFailureListener(e -> swipeRefresh.setRefreshing(false));
            } else {
                new MemoriesTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken, LoveTestApp.memories_sort, String.valueOf(LoveTestApp.MEMORIES_PAGE_SIZE), String.valueOf(0), getString(R.string.language_code));
            }
        }
    }

    /**
     * Called when the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Redraws the image preview from LoveTestApp.memoriesList each time the fragment resumes.
        refreshMediaPreview();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop. Events posted while stopped are not delivered later,
        // so a list load still running at stop is started again.
        EventBus.getDefault().register(this);
        if (reloadOnStart) {
            reloadOnStart = false;
            onRefresh();
        }
    }

    @Override
    public void onStop() {
        // A null swipeRefresh means there is no view, and then nothing is reloaded.
        reloadOnStart = swipeRefresh != null && swipeRefresh.isRefreshing();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgressEvent(UploadProgressEvent event) {
        updateProgressPercent();
    }

    /**
     * Called immediately after the view has been created and before any saved state has been restored.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Set up toolbar as support action bar
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Enable options menu
        setHasOptionsMenu(true);

        // Null when nobody is signed in. initData then skips loading, while refresh, load-more and
        // post open the login screen.
        user = User.getInstance(getActivity());

        // Syncs the arrow on the sort label with the stored order.
        applySortOrder(LoveTestApp.memories_sort == LoveTestApp.SORT_DESC);

        // Get list of memories data
        if (LoveTestApp.memories.isEmpty()) {
            // The request is asynchronous, and its result reaches the main thread only after this
            // method returns, by which point the adapter below exists.
            initData(false);
        }

        // Set recycler_view layout and adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The adapter is built over the shared LoveTestApp.memories list, which initMemories
        // clears and refills before calling submit.
        adapter = new V3_MemoriesAdapter(getActivity(), LoveTestApp.memories);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Lets the adapter check on every scroll state change whether the last row is
                // showing; load-more requests come through the listener set on the same adapter
                // below.
                adapter.lastItemViewDetector(recyclerView);
            }
        });

        adapter.setOnLoadMoreListener(new V3_MemoriesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int position) {
                // Asks for the next page at offset current_memories_page * MEMORIES_PAGE_SIZE, so
                // with page 1 and a page size of 20 it starts at item 20. Nothing is requested
                // while the list is empty.
                if (!LoveTestApp.memories.isEmpty()) {
                    if(user==null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        if(accessToken.isEmpty() || System.currentTimeMillis() / 1000 >= accessTokenExpiry) {
                            // If the token fetch fails, setLoaded is called so the adapter may try
                            // again.
                            LoveTestApp.getAuth().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                @Override
                                public void onSuccess(GetTokenResult result) {
                                    V3_MemoriesFragment.this.accessToken = result.getToken();
                                    V3_MemoriesFragment.this.accessTokenExpiry = result.getExpirationTimestamp();
                                    new MoreMemoriesTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken, LoveTestApp.memories_sort, String.valueOf(LoveTestApp.MEMORIES_PAGE_SIZE), String.valueOf(LoveTestApp.current_memories_page * LoveTestApp.MEMORIES_PAGE_SIZE), getString(R.string.language_code));
                                }
                            }).addOnFailureListener(e -> adapter.setLoaded());
                        } else {
                            new MoreMemoriesTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken, LoveTestApp.memories_sort, String.valueOf(LoveTestApp.MEMORIES_PAGE_SIZE), String.valueOf(LoveTestApp.current_memories_page * LoveTestApp.MEMORIES_PAGE_SIZE), getString(R.string.language_code));
                        }
                    }
                }
            }
        });

        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The thumbnail opens the selection dialog only when images are selected.
                if (!LoveTestApp.memoriesList.isEmpty()) {
                    showImagesDialog();
                }
            }
        });

        sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V3_MemoriesFilterDialog dialog = new V3_MemoriesFilterDialog();
                dialog.show(getChildFragmentManager(), "");
            }
        });

        uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below four images the picker opens; the picker result checks the total again,
                // since one pick may hold several images.
                if(LoveTestApp.memoriesList.size() < 4) {
                    selectFile();
                } else {
                    Utils.makeToast(getActivity(), getString(R.string.error_max_post_pictures, 4));
                }
            }
        });

        atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                builder.setMessage(R.string.set_location_desc);
                View dialogView = getLayoutInflater().inflate(R.layout.v3_dialog_location, null);
                builder.setView(dialogView);

                final TextInputEditText locationInput = dialogView.findViewById(R.id.edt_location);
                // postAt shows the location with a leading "- ", which is removed before filling
                // the input and again when posting.
                if (!postAt.getText().toString().isEmpty()) {
                    locationInput.setText(postAt.getText().toString().replace("- ", ""));
                }

                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String text = locationInput.getText().toString();
                                // An empty input clears the location instead of leaving a bare
                                // dash.
                                if (!text.isEmpty()) {
                                    postAt.setText("- " + text);
                                } else {
                                    postAt.setText(text);
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.show();
            }
        });

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remove button is visible only with a single image, so clearing the whole
                // selection removes just that image.
                removeSelectedImage(null);
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is read again on every tap, so a sign-in made after the view was
                // created is picked up.
                user = User.getInstance(getActivity());
                if(user==null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // With no images the tap does nothing, because checkPostBody is never reached;
                    // with images, a short body gets a field error.
                    if(!LoveTestApp.memoriesList.isEmpty() && checkPostBody()) {
                        // Non-premium users with 15 or more selected images get an error and the
                        // subscription screen instead.
                        if(LoveTestApp.premiumUser==-1 && LoveTestApp.memoriesList.size()>=15) {
                            EventBus.getDefault().post(new ErrorEvent(getString(R.string.premium_error_memories)));
                            startActivity(new Intent(getActivity(), V3_SubscriptionActivity.class));
                        } else {
                            // Disabled here and enabled again in onNewMemoryEvent; the progress
                            // shows before the token fetch begins.
                            postButton.setEnabled(false);
                            setPostingState(true);
                            if (accessToken.isEmpty() || System.currentTimeMillis() / 1000 >= accessTokenExpiry) {
                                LoveTestApp.getAuth().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                    @Override
                                    public void onSuccess(GetTokenResult result) {
                                        V3_MemoriesFragment.this.accessToken = result.getToken();
                                        V3_MemoriesFragment.this.accessTokenExpiry = result.getExpirationTimestamp();
                                        // The location is sent without its "- " prefix, together
                                        // with the body text and language code.
                                        new AddMemoryTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken, postBody.getText().toString(), postAt.getText().toString().replace("- ", ""), getString(R.string.language_code));
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        setPostingState(false);
                                    }
                                });
                            } else {
                                new AddMemoryTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken, postBody.getText().toString(), postAt.getText().toString().replace("- ", ""), getString(R.string.language_code));
                            }
                        }
                    }
                }
            }
        });

        // Shows the empty view or the list according to the shared list's current contents.
        setListVisibility();
    }

    /**
     * On Android 6 and later the picker opens only with both storage permissions granted, and
     * otherwise the permission dialog is shown; earlier versions open it directly. Multiple
     * selection is allowed, and the result returns to onActivityResult with FILES_REQUEST.
     */
    public void selectFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasStoragePermissions()) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(i, Utils.FILES_REQUEST);
            } else {
                showPermissionDialog();
            }
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(i, Utils.FILES_REQUEST);
        }
    }

    /**
     * An empty list shows the empty view and hides the list as INVISIBLE, so the list keeps its
     * layout space.
     */
    public void setListVisibility() {
        emptyView.setVisibility(LoveTestApp.memories.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(LoveTestApp.memories.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Explains the request first; on Allow it asks for both storage permissions with request code
     * 100.
     */
    public void showPermissionDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setView(getLayoutInflater().inflate(R.layout.permission_dialog, null));
        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        100);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Starts one Firebase Storage upload per selected image, under memories/<user
     * id>/<memoryID>/<random name>.jpg. Each upload writes progress into its own progressValues
     * slot and hides the progress on failure. On success it hands over to UploadSuccessListener,
     * which looks up the download URL.
     */
    public void uploadMemory(int memoryID) {
        // Getting storage instance
        FirebaseStorage storage = FirebaseStorage.getInstance();

        // Create a storage reference from our app
        StorageReference storageReference = storage.getReference();

        // Upload new files with unique names
        // Loop through memories list
        for (int i = 0; i < LoveTestApp.memoriesList.size(); i++) {
            Uri imageUri = LoveTestApp.memoriesList.get(i);

            // Get image unique name
            String filename = Utils.getRandomChar(user.getUid()) + new Random().nextLong() + ".jpg";

            // Get reference to upload file
            StorageReference imageReference = storageReference.child("memories/" + user.getId() + "/" + memoryID + "/" + filename);
            // An effectively final copy of i for the progress callback. It indexes progressValues,
            // whose four slots match the four-image cap.
            int index = i;

            // Assert not null
            Objects.requireNonNull(imageUri);

            // Start upload task
            UploadTask uploadTask = imageReference.putFile(imageUri);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Hide progress bar in case of error
                    setPostingState(false);
                }
            }).addOnSuccessListener(new UploadSuccessListener(this, memoryID, filename))
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
                    // Track progress
                    double currentProgress = taskSnapshot.getBytesTransferred() * 100.0 / taskSnapshot.getTotalByteCount();
                    progressValues[index] = (int) currentProgress;
                    EventBus.getDefault().post(new UploadProgressEvent());

                }
            });
        }
    }

    /**
     * Bodies shorter than ten characters are rejected with an error on the field, so a
     * nine-character post fails.
     */
    private boolean checkPostBody() {
        if(postBody.getText().toString().length()<10) {
            postBody.setError(getString(R.string.write_something));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when both the read and write external storage permissions are granted; if
     * either one is missing the result is false.
     */
    private boolean hasStoragePermissions() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(getActivity(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }
}
