/*
 * Lets the user change the partner's photo, name and together-since date, with the photo handled
 * apart from the other two. The photo path runs from imageSelection to takePicture or the gallery
 * picker, then to crop. onActivityResult then uploads the cropped file at once and shows it again
 * through showPhoto, without waiting for save. Name and date are sent only when the toolbar action
 * calls save, which needs the ID token fetched in onCreate. The user field feeds partnerRef and
 * the dateFormat field serves both the picker and the stored text, so onCreate must set both up
 * before any click is handled.
 */
package com.torvovan.lovetest.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.UpdatePartnerTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.PartnerUpdatedEvent;
import com.torvovan.lovetest.model.User;
import com.torvovan.lovetest.ui.dialog.LoadingDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This screen edits the signed-in user's partner: name, together-since date and photo. The photo
 * is kept in Storage at "partners/<id>_<first 10 characters of uid>.jpg", where the home screen and
 * V3_TogetherActivity read it; name and date go to the server with UpdatePartnerTask, whose
 * PartnerUpdatedEvent arrives while the activity is started.
 */
public class V3_EditPartnerActivity extends AppCompatActivity {

    public AppCompatTextView partnerText;
    public AppCompatImageView partnerPhoto;
    public ProgressBar progressBar;
    public TextInputEditText nameInput;
    public TextInputEditText dateInput;
    public LoadingDialog loadingDialog;
    /**
     * The camera is told to write its picture here, and onActivityResult reads the shot back from
     * this file rather than from the returned intent. It is held only in this field, so if the
     * field is lost before the camera returns, the null check there drops the result.
     */
    public File photoFile;

    /**
     * The token stays empty until the forced refresh in onCreate returns; save sends nothing
     * before.
     */
    public String token = "";
    /**
     * Loaded once in onCreate. partnerRef builds the Storage path from its id and uid, and a
     * successful save replaces it with the server's copy.
     */
    public User user;

    /**
     * The stored format of the together-since date. The picker works in UTC days, so this does
     * too.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_activity_edit_partner);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without this, a picked day would be formatted in the device's zone. For example, 5 March
        // 2021 arrives as 00:00 UTC, which in a zone behind UTC is still 4 March, so the field
        // would show 04/03/2021.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        partnerText = findViewById(R.id.profile_text);
        partnerPhoto = findViewById(R.id.profile_photo);
        progressBar = findViewById(R.id.progress);
        nameInput = findViewById(R.id.edt_partner);
        dateInput = findViewById(R.id.edt_date);

        user = User.getInstance(this);
        FirebaseUser firebaseUser = LoveTestApp.getAuth().getCurrentUser();
        if (user == null || firebaseUser == null) {
            // There is no partner to edit without a signed-in user.
            finish();
            return;
        }
        // The forced refresh asks for a new token instead of a cached one. The listener is tied to
        // this activity and is removed when it stops, so a token that arrives after that is never
        // stored and token stays empty.
        firebaseUser.getIdToken(true).addOnSuccessListener(this, result -> token = result.getToken());

        nameInput.setText(user.getPartner());
        dateInput.setText(user.getTogethersince());
        // The first letter of the name stands in for the avatar until a photo loads, and showPhoto
        // clears it. An empty or missing name leaves the text as the layout sets it.
        if (user.getPartner() != null && !user.getPartner().isEmpty())
            partnerText.setText(user.getPartner().substring(0, 1));
        // A failed lookup, such as when no photo has been uploaded yet, only hides the spinner and
        // keeps the letter.
        partnerRef().getDownloadUrl().addOnSuccessListener(this, this::showPhoto)
                .addOnFailureListener(this, e -> progressBar.setVisibility(View.GONE));

        dateInput.setOnClickListener(v -> showDatePicker());
        findViewById(R.id.edit_photo).setOnClickListener(v -> imageSelection());
    }

    /** The same path as V3_MainFragment and V3_TogetherActivity read. */
    public StorageReference partnerRef() {
        // The uid is cut to its first 10 characters, so it must have at least that many for
        // substring to succeed.
        return FirebaseStorage.getInstance().getReference()
                .child("partners/" + user.getId() + "_" + user.getUid().substring(0, 10) + ".jpg");
    }

    public void showPhoto(Uri uri) {
        progressBar.setVisibility(View.GONE);
        partnerText.setText("");
        // The file keeps its URL when replaced, so no cached copy is used.
        Glide.with(this).load(uri).circleCrop().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(partnerPhoto);
    }

    public void showDatePicker() {
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText(R.string.account_together_since);
        builder.setTheme(R.style.MaterialCalendarTheme);
        try {
            // An empty or unparseable field throws ParseException, so no selection is set.
            builder.setSelection(dateFormat.parse(dateInput.getText().toString()).getTime());
        } catch (ParseException e) {
            // no stored date: the picker starts at today
        }
        MaterialDatePicker<Long> datePicker = builder.build();
        // selection is the chosen day's UTC midnight in milliseconds, and the UTC formatter turns
        // it back into that same day as dd/MM/yyyy.
        datePicker.addOnPositiveButtonClickListener(selection -> dateInput.setText(dateFormat.format(selection)));
        datePicker.show(getSupportFragmentManager(), "together_since");
    }

    public void imageSelection() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_source))
                .setItems(getResources().getStringArray(R.array.sources), (dialog, which) -> {
                    // Item 0 of R.array.sources is the camera. Any other item opens the content
                    // picker, limited to images.
                    if (which == 0) {
                        takePicture();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, Utils.FILES_REQUEST);
                    }
                })
                .show();
    }

    public void takePicture() {
        try {
            // Each shot gets a new empty file. getTempFile throws IOException when there is no
            // external files directory, which ends in the toast below.
            photoFile = Utils.getTempFile(this, "partner");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The content URI comes from the FileProvider under this authority, and the write
            // grant lets the camera app store its picture in that file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, Utils.CAMERA_REQUEST);
        } catch (IOException e) {
            Utils.makeToast(this, getString(R.string.something_wrong));
        }
    }

    /** A square crop, at most 420 px, into a fresh temp file; uCrop answers with UCrop.REQUEST_CROP. */
    public void crop(Uri source) {
        try {
            // Each crop writes to its own new temp file, so its source, whether the camera file or
            // a picked content URI, is never overwritten.
            UCrop.of(source, Uri.fromFile(Utils.getTempFile(this, "partner")))
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(420, 420)
                    .start(this);
        } catch (IOException e) {
            Utils.makeToast(this, getString(R.string.something_wrong));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of every request stop here and leave the current photo
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The camera result is taken from photoFile, not from data, which is why only the stored
        // file is checked.
        if (requestCode == Utils.CAMERA_REQUEST && photoFile != null) {
            crop(Uri.fromFile(photoFile));
        } else if (requestCode == Utils.FILES_REQUEST && data != null && data.getData() != null) {
            crop(data.getData());
        } else if (requestCode == UCrop.REQUEST_CROP && UCrop.getOutput(data) != null) {
            progressBar.setVisibility(View.VISIBLE);
            // putFile overwrites the same Storage object that the other screens read. The shown
            // image changes only after a new download URL arrives, and a failure at that step
            // hides the spinner with no message.
            partnerRef().putFile(UCrop.getOutput(data))
                    .addOnSuccessListener(this, snapshot -> snapshot.getStorage().getDownloadUrl()
                            .addOnSuccessListener(this, this::showPhoto)
                            .addOnFailureListener(this, e -> progressBar.setVisibility(View.GONE)))
                    .addOnFailureListener(this, e -> {
                        progressBar.setVisibility(View.GONE);
                        Utils.makeToast(this, getString(R.string.something_wrong));
                    });
        }
    }

    public void save() {
        String partner = nameInput.getText().toString().trim();
        // The name is trimmed first, so a name of spaces alone counts as empty.
        if (partner.isEmpty()) {
            nameInput.setError(getString(R.string.account_partner_empty));
        } else if (!token.isEmpty()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("partner", partner);
            // The date is sent as the field text. An untouched field sends the value loaded in
            // onCreate, which may be empty.
            params.put("togethersince", dateInput.getText().toString());
            params.put("language", getString(R.string.language_code));
            new UpdatePartnerTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            // The dialog is made after the task starts. The result handler runs on the main thread
            // and checks loadingDialog for null before dismissing it.
            loadingDialog = new LoadingDialog(this, getString(R.string.processing));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // action_add is the item inflated from R.menu.ok, and it triggers save.
        if (item.getItemId() == R.id.action_add) {
            save();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPartnerUpdatedEvent(PartnerUpdatedEvent event) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        if (event.isSuccess()) {
            // The server's copy replaces the local user and is written back as JSON before the
            // screen closes, so the edited name and date are kept.
            user = event.getUser();
            User.updateUser(this, new Gson().toJson(user));
            finish();
        } else {
            // On failure the screen stays open with the typed values, so the user can try again.
            Utils.makeToast(this, event.getMessage().isEmpty() ? getString(R.string.something_wrong) : event.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so onPartnerUpdatedEvent runs only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
