/*
 * Displays one memory full screen: its images in a swipeable pager with previous and next arrows,
 * plus its date, text and optional location, all taken from the MemoryModel passed in the
 * launching intent. The toolbar menu opens the memory for editing, deletes it, or downloads the
 * current image and shares it. Deletion and download finish asynchronously and report back as
 * EventBus events, which this activity receives only while registered between onStart and onStop.
 * A Firebase ID token is fetched in onCreate and cached with its expiry so deletion can reuse it,
 * and outcomes return to the caller through setResult.
 */
package com.torvovan.lovetest.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.adapter.V3_FullImageAdapter;
import com.torvovan.lovetest.api.DeleteMemoryTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.DeletedMemoryEvent;
import com.torvovan.lovetest.api.events.FileDownloadedEvent;
import com.torvovan.lovetest.model.MemoryImageModel;
import com.torvovan.lovetest.model.MemoryModel;
import com.torvovan.lovetest.ui.dialog.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class V3_FullImageActivity extends AppCompatActivity {
    public MaterialToolbar toolbar;
    public ViewPager2 pager;
    public AppCompatImageView prevImg, nextImg;
    public AppCompatTextView created, post, locationPrefix, location;
    public V3_FullImageAdapter adapter;
    public MemoryModel memory;
    /**
     * Position of this memory in the caller's list, -1 when the extra is absent; it is sent back
     * unchanged in the result intent after a successful delete.
     */
    public Integer index;
    public LoadingDialog loadingDialog;
    /**
     * Created with the activity on the main thread; only used to delay the delete work by one
     * second after confirmation.
     */
    public Handler userInputHandler = new Handler();
    /**
     * Empty until the first token fetch succeeds; deletePostDialog treats empty as needing a fresh
     * token.
     */
    public String token = "";
    /**
     * Expiry in seconds since the epoch, matching the currentTimeMillis / 1000 comparison; zero
     * means any check sees the token as expired.
     */
    private long tokenExpiry = 0;
    /**
     * Parses the stored created value in yyyy-MM-dd HH:mm:ss form; the second format renders it as
     * day, short month name and year for display.
     */
    public SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Set only when an edit result comes back, so onBackPressed knows to attach a data intent.
     */
    public boolean edited = false;

    public V3_FullImageActivity() {
    }

    /**
     * ViewPager2 clamps the target page to the valid range, and the arrow is hidden on the last
     * page anyway.
     */
    private void goNext(View view) {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    private void goPrevious(View view) {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    /**
     * After confirmation and a one-second delay, deletes each image file of the memory from
     * Firebase Storage, then calls the delete API with a token. The storage delete tasks are not
     * awaited, so the API call does not depend on their outcome; the API result arrives later as a
     * DeletedMemoryEvent.
     */
    public void deletePostDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(V3_FullImageActivity.this);
        builder.setTitle(R.string.delete_post).setMessage(R.string.delete_post_desc)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        loadingDialog = new LoadingDialog(V3_FullImageActivity.this, getString(R.string.processing));

                        userInputHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FirebaseStorage storage = FirebaseStorage.getInstance();
                                StorageReference storageReference = storage.getReference();
                                // For user id u1 and memory id m7 this is memories/u1/m7, and an
                                // image named a.jpg is then memories/u1/m7/a.jpg.
                                String memoryFolder = "memories" + "/" + memory.getUserId() + "/" + memory.getId();

                                for (MemoryImageModel model : memory.getImages()) {
                                    StorageReference photoReference = storageReference.child(memoryFolder + "/" + model.getFilename());
                                    photoReference.delete();
                                }

                                // The token field may still be empty here if the onCreate fetch is
                                // pending, or expired. A fresh token is forced in that case.
                                if (token.isEmpty() || System.currentTimeMillis() / 1000 >= tokenExpiry) {
                                    FirebaseUser firebaseUser = LoveTestApp.getAuth().getCurrentUser();

                                    // With no signed-in user, neither the delete task nor any
                                    // event is started.
                                    if (firebaseUser != null) {
                                        // Passing true forces a refresh, so the token returned is
                                        // not the possibly expired cached one.
                                        Task<GetTokenResult> tokenTask = firebaseUser.getIdToken(true);
                                        tokenTask.addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                            @Override
                                            public void onSuccess(GetTokenResult getTokenResult) {
                                                token = getTokenResult.getToken();
                                                // Caching the expiry lets later deletes within the
                                                // token's lifetime skip the refresh and take the
                                                // else branch.
                                                tokenExpiry = getTokenResult.getExpirationTimestamp();
                                                // Runs on the thread pool executor rather than
                                                // AsyncTask's default serial one; the arguments are
                                                // token, memory id and language code, in that order.
                                                new DeleteMemoryTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{token, memory.getId(), getString(R.string.language_code)});
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // Posting a failed event routes the token failure
                                                // through onDeletedMemoryEvent, which shows the
                                                // error toast.
                                                EventBus.getDefault().post(new DeletedMemoryEvent(false, ""));
                                            }
                                        });
                                    }
                                } else {
                                    // Cached token is present and not yet expired.
                                    new DeleteMemoryTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{token, memory.getId(), getString(R.string.language_code)});
                                }
                            }
                        }, 1000);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Returns true only when both read and write storage permissions are granted; the list of
     * missing ones is used only for its emptiness.
     */
    public final boolean hasStoragePermissions() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        return listPermissionsNeeded.isEmpty();
    }

    /**
     * Resolves the storage reference from the image's download URL and writes it into the public
     * Pictures directory. The file name joins the memory id and the page index with no separator,
     * so id m7 and index 2 give Lovetest_Memory_m72.jpg. The outcome is posted as a
     * FileDownloadedEvent so both paths are handled in onFileDownloadedEvent.
     */
    public final void downloadImage(int index) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl(memory.getImages().get(index).getUrl());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());

        if (!folder.exists()) {
            folder.mkdirs();
        }

        loadingDialog = new LoadingDialog(this, getString(R.string.processing));
        File localFile = new File(folder, "Lovetest_Memory_" + memory.getId() + String.valueOf(index) + ".jpg");

        storageRef.getFile(localFile)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // A reported success still counts as failed unless the local file can
                        // actually be read, since shareFile needs it.
                        if (localFile.canRead()) {
                            EventBus.getDefault().post(new FileDownloadedEvent(true, getString(R.string.download_completed), localFile));
                        } else {
                            EventBus.getDefault().post(new FileDownloadedEvent(false, getString(R.string.download_failed), null));
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        EventBus.getDefault().post(new FileDownloadedEvent(false, getString(R.string.download_failed), null));
                    }
                });
    }

    /**
     * Only a successful edit result with data replaces the memory with the returned copy and
     * refreshes the text views; the pager keeps the adapter and image list built in onCreate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == Utils.REQUEST_EDIT_MEMORY) {
            if (data != null) {
                memory = (MemoryModel) data.getSerializableExtra("MEMORY_EXTRA");

                if (memory.getAt() != null && !memory.getAt().isEmpty()) {
                    locationPrefix.setText("- ");
                    location.setText(memory.getAt());
                } else {
                    // Cleared explicitly here because a location from before the edit may still be
                    // on screen.
                    locationPrefix.setText("");
                    location.setText("");
                }

                post.setText(memory.getPost());

                // If the date cannot be parsed, the previous date text is kept.
                try {
                    created.setText(simpleDateFormat2.format(simpleDateFormat.parse(memory.getCreated())));
                } catch (Exception ex) {

                }

                edited = true;
            }
        }
    }

    /**
     * When an edit came back, a result with an empty data intent and RESULT_CANCELED is set before
     * finishing; otherwise no result is set here.
     */
    @Override
    public void onBackPressed() {
        if (edited) {
            Intent data = new Intent();
            setResult(RESULT_CANCELED, data);
        }

        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        index = getIntent().getIntExtra("MEMORY_INDEX_EXTRA", -1);
        memory = (MemoryModel) getIntent().getSerializableExtra("MEMORY_EXTRA");

        // Finishing before setContentView keeps the view setup below from running with a null
        // memory.
        if (memory == null) {
            finish();
            return;
        }

        setContentView(R.layout.v3_fragment_full_image);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        created = findViewById(R.id.date);
        post = findViewById(R.id.post);
        locationPrefix = findViewById(R.id.location_prefix);
        location = findViewById(R.id.location);
        pager = findViewById(R.id.view_pager);
        prevImg = findViewById(R.id.img_prev);
        nextImg = findViewById(R.id.img_next);
        adapter = new V3_FullImageAdapter(this, memory.getImages());

        try {
            // A created value that does not match the yyyy-MM-dd HH:mm:ss pattern leaves the date
            // view with its layout text.
            created.setText(simpleDateFormat2.format(simpleDateFormat.parse(memory.getCreated())));
        } catch (Exception e) {

        }

        post.setText(memory.getPost());

        // Location views are left untouched when there is no location, unlike the explicit
        // clearing in onActivityResult.
        if (memory.getAt() != null && !memory.getAt().isEmpty()) {
            locationPrefix.setText("- ");
            location.setText(memory.getAt());
        }

        pager.setAdapter(adapter);

        // Both arrows are shown, then hidden at the ends; with a single image position 0 is also
        // size - 1, so both arrows hide.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                nextImg.setVisibility(View.VISIBLE);
                prevImg.setVisibility(View.VISIBLE);

                if (position == 0) {
                    prevImg.setVisibility(View.INVISIBLE);
                }

                if (position == memory.getImages().size() - 1) {
                    nextImg.setVisibility(View.INVISIBLE);
                }
            }
        });

        prevImg.setOnClickListener(v -> goPrevious(v));
        nextImg.setOnClickListener(v -> goNext(v));

        // Always empty in a fresh instance; the fetch is asynchronous, so a delete started before
        // it completes takes the refresh path in deletePostDialog.
        if (token.isEmpty()) {
            FirebaseUser firebaseUser = LoveTestApp.getAuth().getCurrentUser();

            if (firebaseUser != null) {
                // This local Task shadows the token field, which is why the listener writes
                // through V3_FullImageActivity.this.
                Task<GetTokenResult> token = firebaseUser.getIdToken(true);
                // No failure listener here: on failure the token stays empty and deletePostDialog
                // fetches again.
                token.addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        V3_FullImageActivity.this.token = getTokenResult.getToken();
                        V3_FullImageActivity.this.tokenExpiry = getTokenResult.getExpirationTimestamp();
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * On success the memory's index is returned with RESULT_OK and the activity finishes; on
     * failure it stays open with a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeletedMemoryEvent(DeletedMemoryEvent event) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (event.isSuccess()) {
            Intent intent = new Intent();
            intent.putExtra("MEMORY_INDEX_EXTRA", index);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Utils.makeToast(this, getString(R.string.something_wrong));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileDownloadedEvent(FileDownloadedEvent event) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (event.isSuccess()) {
            // Only a successful event carries a file.
            shareFile(event.getFile());
        } else {
            Utils.makeToast(this, event.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_delete:
                deletePostDialog();
                break;
            case R.id.action_edit:
                Intent updateIntent = new Intent(this, V3_EditMemoryActivity.class);
                updateIntent.putExtra("MEMORY_EXTRA", memory);
                startActivityForResult(updateIntent, Utils.REQUEST_EDIT_MEMORY);
                break;
            // Download needs storage permissions first; without them only the explanation dialog
            // is shown and no download starts.
            case R.id.action_download:
                if (hasStoragePermissions()) {
                    downloadImage(pager.getCurrentItem());
                } else {
                    showPermissionDialog();
                }
        }

        // Every item is also passed to the superclass, including ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events posted while this activity is stopped are
        // not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Converts the file to a content URI through the FileProvider whose authority is the package
     * name plus .provider, grants read access to the receiving app, attaches the app link as text
     * and opens a chooser.
     */
    public final void shareFile(File file) {
        Uri uri = FileProvider.getUriForFile(
                this,
                getApplicationContext().getPackageName() + ".provider",
                file);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, Utils.getAppLink(this));
        share.setType("image/jpeg");

        startActivity(Intent.createChooser(share, getString(R.string.app_name_)));
    }

    /**
     * Explains the need first, then on Allow requests both storage permissions with request code
     * 100.
     */
    public void showPermissionDialog() {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.permission_dialog, null);

        alertDialogBuilder.setView(dialogLayout);
        alertDialogBuilder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(
                        V3_FullImageActivity.this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 100);

                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }
}
