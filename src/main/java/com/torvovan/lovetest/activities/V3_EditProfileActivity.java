/*
 * Lets the signed-in user edit their profile name, gender, zodiac sign and photo, and sends the
 * changes to the backend. onCreate binds the views and then registers a Firebase auth listener,
 * which reloads the stored User and fills the form through bindUser; it also fetches a fresh ID
 * token into the shared params map. A photo goes through a chain: the source dialog leads to the
 * camera or the picker, onActivityResult crops the image with UCrop, uploads it to Firebase
 * Storage, and hands the download URL to UpdateProfilePhotoTask. The toolbar action calls
 * validate, which starts UpdateProfileTask or UpdateProfileNameTask. Results and errors come back
 * as EventBus events, which are delivered only between onStart and onStop, and most of them save
 * the returned user as JSON.
 */
package com.torvovan.lovetest.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.UpdateProfileNameTask;
import com.torvovan.lovetest.api.UpdateProfilePhotoTask;
import com.torvovan.lovetest.api.UpdateProfileTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.api.events.LoadImageEvent;
import com.torvovan.lovetest.api.events.ProfilePhotoUpdatedEvent;
import com.torvovan.lovetest.api.events.ProfileUpdatedConfirmationEvent;
import com.torvovan.lovetest.api.events.ProfileUpdatedEvent;
import com.torvovan.lovetest.api.events.SetYourNameEvent;
import com.torvovan.lovetest.api.events.SignSelectedEvent;
import com.torvovan.lovetest.model.User;
import com.torvovan.lovetest.ui.dialog.LoadingDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields are shared between the callbacks, so state set in one step, such as photoFile, sign or
 * token, is what a later step reads.
 */
public class V3_EditProfileActivity extends AppCompatActivity {

    public AppCompatTextView emailText;
    public AppCompatTextView profileText;
    public AppCompatImageView profilePhoto;
    public AppCompatImageView editPhotoButton;
    public BottomSheetDialog zodiacDialog;
    public AppCompatImageView providerIcon;
    /**
     * Holds the file that the camera writes into and that the crop writes to; takePicture and the
     * picker branch of onActivityResult both replace it.
     */
    public File photoFile;
    public ProgressBar progressBar;
    public ProgressDialog uploadDialog;
    public MaterialRadioButton maleRadio;
    public MaterialRadioButton femaleRadio;
    public MaterialRadioButton othersRadio;
    public TextInputEditText nameInput;
    public TextInputEditText signInput;
    public LoadingDialog loadingDialog;

    /**
     * Stays empty until getIdToken succeeds in onCreate, and validate sends nothing while it is
     * empty.
     */
    public String token = "";
    public FirebaseUser firebaseUser;

    /**
     * Request parameters that are reused across validate calls; "token" is put once in onCreate
     * and the form fields are overwritten on each save, so keys from earlier saves stay in the
     * map.
     */
    public HashMap<String, String> params = new HashMap<>();
    public User user;
    private Handler handler = new Handler();
    private FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Index into LoveTestApp.zodiacSigns, from 0 to 11 when set by showZodiacDialog; null means no
     * sign, and validate compares it with the stored sign.
     */
    public Integer sign = null;

    public MaterialToolbar toolbar;

    public View bottomSheet;
    public BottomSheetBehavior sheetBehavior;

    @Nullable
    public File getTempFile(String kind) {
        try {
            File dir = getExternalFilesDir("lovetest");
            if (dir != null) {
                dir.mkdirs();
                return File.createTempFile(kind + "_IMG_", ".jpg", dir);
            }
        } catch (IOException e) {
            // no temp file could be created
        }
        return null;
    }


    /**
     * Shows the list from R.array.sources; index 0 starts the camera, and any other index opens
     * the gallery picker.
     */
    public void imageSelection() {
        // the names of the dialog menu
        String[] sources = getResources().getStringArray(R.array.sources);
        // create the dialog
        AlertDialog.Builder imageDialog = new AlertDialog.Builder(this);
        imageDialog.setTitle(getString(R.string.select_source));
        imageDialog.setItems(sources, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // the user's choice is handled depending on his or her selection
                if (which == 0) {
                    takePicture();
                } else {
                    openImagePicker();
                }
            }
        });
        // display the dialog
        imageDialog.setCancelable(true);
        imageDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Utils.CAMERA_REQUEST) {
                if (photoFile != null) {
                    // The camera photo is cropped in place, with the same file as source and
                    // destination. An aspect ratio of 9:9 forces a square, and the size limit caps
                    // width at 420 and height at 680.
                    UCrop ucrop = UCrop.of(Uri.fromFile(photoFile), Uri.fromFile(photoFile))
                            .withAspectRatio(9, 9)
                            .withMaxResultSize(420, 680);
                    ucrop.start(this, 69);
                }
            } else if (requestCode == Utils.FILES_REQUEST) {
                try {
                    if (data.getData() != null) {
                        // A picked image is cropped into a new temp file. If getTempFile returns
                        // null, Uri.fromFile throws, the catch only prints the trace, and no crop
                        // starts.
                        photoFile = getTempFile("profile");
                        UCrop ucrop = UCrop.of(data.getData(), Uri.fromFile(photoFile))
                                .withAspectRatio(9, 9)
                                .withMaxResultSize(420, 680);
                        ucrop.start(this, 69);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 69) {
                // The upload dialog was created in onCreate, and its message is updated by the
                // progress listener below.
                uploadDialog.show();
                User user = User.getInstance(this);
                StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                // The object path is built from the stored id and the first 10 characters of uid;
                // for example, id 42 and uid "abcdefghijklmnop" give "profiles/42_abcdefghij.jpg",
                // so each new photo for a user overwrites the same object. The uid must have at
                // least 10 characters, or substring throws.
                StorageReference imagesRef = storageRef.child("profiles/" + user.getId() + "_" + user.getUid().substring(0, 10) + ".jpg");

                // requireNonNull throws if UCrop returned no output Uri in the result intent.
                UploadTask uploadTask = imagesRef.putFile(Objects.requireNonNull(UCrop.getOutput(data)));

                // Register observers to listen for when the upload is done or if it fails
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Handle unsuccessful uploads
                        uploadDialog.dismiss();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The upload snapshot does not carry the public URL, so a second
                        // asynchronous request fetches it before the profile can be updated.
                        taskSnapshot.getStorage().getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                uploadDialog.dismiss();
                                // A failed URL request also reaches the failure listener below;
                                // both paths only dismiss the dialog.
                                if (!task.isSuccessful())
                                    return;
                                HashMap<String, String> map = new HashMap<>();
                                map.put("id", String.valueOf(user.getId()));
                                map.put("uid", user.getUid());
                                map.put("photo", task.getResult().toString());
                                map.put("language", getString(R.string.language_code));
                                // This progress bar is hidden again by the Glide target in
                                // onLoadImageEvent, whether the load succeeds or fails.
                                progressBar.setVisibility(View.VISIBLE);
                                // onLoadImageEvent handles this post on the main thread and shows
                                // the uploaded image at once, without waiting for the server
                                // update.
                                EventBus.getDefault().post(new LoadImageEvent(null, null, task.getResult(), profilePhoto));
                                // The profile-photo request runs on the shared thread pool and is
                                // given the default EventBus.
                                new UpdateProfilePhotoTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, map);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                uploadDialog.dismiss();
                            }
                        });

                    }
                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
                        //calculating progress percentage
                        double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();

                        //displaying percentage in progress dialog
                        uploadDialog.setMessage(getString(R.string.uploaded) + " " + ((int) progress) + "%");
                    }
                });

            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view below must be found before the auth listener is registered, because Firebase
        // calls that listener on registration and it goes straight into bindUser.
        setContentView(R.layout.v3_fragment_profile_edit);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the line above, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        bottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        emailText = findViewById(R.id.tv_email);
        profileText = findViewById(R.id.profile_text);
        profilePhoto = findViewById(R.id.profile_photo);
        editPhotoButton = findViewById(R.id.edit_photo);
        providerIcon = findViewById(R.id.iv_provider);
        nameInput = findViewById(R.id.edt_name);
        signInput = findViewById(R.id.edt_sign);

        maleRadio = findViewById(R.id.rb_male);
        femaleRadio = findViewById(R.id.rb_female);
        othersRadio = findViewById(R.id.rb_others);

        progressBar = findViewById(R.id.progress);


        // Runs on registration and again on each sign-in state change. When no one is signed in,
        // it clears the stored user first; if User.getInstance then gives null, bindUser closes
        // the screen. Any loading dialog is dismissed before the form is filled again.
        FirebaseAuth.getInstance()
                .addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
                    @Override
                    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                        if (LoveTestApp.getAuth().getCurrentUser() == null) {
                            User.clearUser(V3_EditProfileActivity.this);
                        }
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        user = User.getInstance(V3_EditProfileActivity.this);

                        bindUser();
                    }
                });

        // forceRefresh true asks for a fresh token instead of the cached one. There is no failure
        // listener, so a failed fetch leaves token empty and validate sends nothing.
        firebaseUser = LoveTestApp.getAuth().getCurrentUser();
        if (firebaseUser != null) {
            firebaseUser.getIdToken(true)
                    .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                        @Override
                        public void onSuccess(GetTokenResult getTokenResult) {
                            token = getTokenResult.getToken();
                            params.put("token", token);
                        }
                    });

        }

        // Created after the views and the listener, so it exists before any crop result can reach
        // onActivityResult.
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setTitle(getString(R.string.uploading));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Receives errors from any source, including the gender error that isFormValid posts itself,
     * so that form error appears as a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(ErrorEvent event) {

        Utils.makeToast(V3_EditProfileActivity.this, event.getMessage());
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadImageEvent(LoadImageEvent event) {
        if (event.getUri() != null)
            Glide.with(V3_EditProfileActivity.this).asBitmap().load(event.getUri()).centerCrop()
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Wraps the bitmap in a circular drawable, so the photo shows round in
                            // the image view.
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            event.getImageView().setImageDrawable(circularBitmapDrawable);
                            progressBar.setVisibility(View.GONE);
                            // Clears the initial letter that bindUser shows when there is no
                            // photo, so it does not overlap the image.
                            profileText.setText("");
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle menu item selection
        int itemId = item.getItemId();
        // The ok menu action saves through validate. Home sets result -1, which equals RESULT_OK,
        // and closes the screen; super is still called for both items.
        if (itemId == R.id.action_add) {
            validate();
        } else if (itemId == android.R.id.home) {
            setResult(-1);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfilePhotoUpdatedEvent(ProfilePhotoUpdatedEvent event) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        if (event.isSuccess()) {
            user = event.getUser();
            Gson gson = new Gson();
            User.updateUser(this, gson.toJson(user));

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdatedConfirmationEvent(ProfileUpdatedConfirmationEvent event) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        if (event.isSuccess()) {
            user = event.getUser();
            Gson gson = new Gson();
            User.updateUser(this, gson.toJson(user));
            Utils.makeLongToast(this, getString(R.string.confirmation_email));
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdatedEvent(ProfileUpdatedEvent event) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        if (event.isSuccess()) {
            user = event.getUser();
            Gson gson = new Gson();
            User.updateUser(this, gson.toJson(user));
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignSelectedEvent(SignSelectedEvent event) {

        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // cancel triggers the dismiss listener set in showZodiacDialog, which sets zodiacDialog
        // back to null.
        if (zodiacDialog != null && zodiacDialog.isShowing())
            zodiacDialog.cancel();
        this.sign = event.getSign();
        signInput.setText(LoveTestApp.zodiacSigns[event.getSign()]);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribers are live only while the screen is started, so events posted while it is
        // stopped, for example while the camera app is in front, do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops Firebase from calling bindUser on this activity after it is
        // destroyed.
        if (authStateListener != null)
            FirebaseAuth.getInstance().removeAuthStateListener(authStateListener);
        super.onDestroy();
    }

    public void openImagePicker() {
        // On every SDK level the picker needs the same two storage permissions; without them the
        // explanation dialog is shown instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasStoragePermissions()) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, Utils.FILES_REQUEST);
            } else {
                showPermissionDialog();
            }

        } else {
            if (hasStoragePermissions()) {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, Utils.FILES_REQUEST);

            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * The trimmed name needs at least 4 characters: "Ann" and " Ann " fail, "Anna" passes. Gender
     * is checked only after the name passes, so at most one error appears at a time.
     */
    public final boolean isFormValid() {
        if (nameInput.getText().toString().trim().length() < 4) {
            nameInput.setError(getString(R.string.enter_fullname));
            return false;
        } else if (getSelectedGender() == null) {
            EventBus.getDefault().post(new ErrorEvent(getString(R.string._select_gender)));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when both the write and the read storage permissions are granted; if
     * either one is missing, it returns false.
     */
    public final boolean hasStoragePermissions() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Maps the radios to codes 1 for male, 0 for female and 2 for others, or null when none is
     * checked; selectGender must use the same codes.
     */
    public final Integer getSelectedGender() {
        if (maleRadio.isChecked())
            return 1;
        else if (femaleRadio.isChecked())
            return 0;
        else if (othersRadio.isChecked())
            return 2;
        else
            return null;
    }

    /**
     * Fills the form from user and attaches the click and text listeners; with a null user it
     * closes the screen instead.
     */
    public final void bindUser() {
        if (user != null) {
            // A negative stored gender leaves every radio unchecked, so the user must pick one
            // before isFormValid passes.
            if (user.getGender() >= 0)
                selectGender(user.getGender());
            nameInput.setText(user.getFullname());
            // Turns the Enter key into "done". onTextChanged drops focus, and afterTextChanged
            // strips the newline, moves focus to the photo and hides the keyboard. setText runs
            // this watcher again with the cleaned text, so "Anna\n" ends as "Anna", and that pass
            // posts it as well.
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(s.toString().contains("\n"))
                        nameInput.clearFocus();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String current = s.toString();
                    if (current.contains("\n")) {
                        current = current.replace("\n", "");
                        nameInput.setText(current);
                        profilePhoto.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                    }
                    EventBus.getDefault().post(new SetYourNameEvent(current));
                }
            });
            emailText.setText(user.getEmail());
            // A null sign means none is set; otherwise the stored index selects the text from
            // zodiacSigns and seeds the sign field for validate.
            if (user.getSign() != null) {
                sign = user.getSign();
                signInput.setText(LoveTestApp.zodiacSigns[user.getSign()]);
            }
            // A non-empty image URL is loaded as a circular bitmap. Otherwise the first letter of
            // the name is shown, for example "Maria" gives "M", and the photo is cleared so the
            // letter is visible.
            if (!user.getImage().isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                Glide.with(this).asBitmap().load(user.getImage()).centerCrop()
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                profilePhoto.setImageDrawable(circularBitmapDrawable);
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            } else {
                if (user.getFullname() != null && !user.getFullname().isEmpty())
                    profileText.setText(user.getFullname().substring(0, 1));
                profilePhoto.setImageDrawable(null);
            }
            editPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageSelection();
                }
            });

            signInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showZodiacDialog();
                }
            });
            // The provider string is matched with contains, and the GoogleAuthProvider id is
            // checked first. If neither id is found, the icon stays as the layout set it.
            if (this.user.getProvider().contains(GoogleAuthProvider.PROVIDER_ID)) {
                providerIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_google));
            } else if (this.user.getProvider().contains(EmailAuthProvider.PROVIDER_ID)) {
                providerIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_at));
            }
        } else {
            finish();
        }
    }

    /**
     * Explains the permissions and, on allow, requests both storage permissions with request code
     * 100; cancel only closes the dialog.
     */
    public void showPermissionDialog() {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this);
        View view = getLayoutInflater().inflate(R.layout.permission_dialog, null);
        materialAlertDialogBuilder.setView(view);
        materialAlertDialogBuilder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(V3_EditProfileActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 100);
                dialog.dismiss();
            }
        });
        materialAlertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        materialAlertDialogBuilder.show();
    }

    /**
     * Inverse of getSelectedGender; any value other than 0, 1 or 2 leaves the radios as they were.
     */
    public final void selectGender(int gender) {
        if (gender == 1)
            maleRadio.setChecked(true);
        else if (gender == 0) {
            femaleRadio.setChecked(true);
        } else if (gender == 2) {
            othersRadio.setChecked(true);
        }
    }

    public void takePicture() {
        // The camera needs storage permission here. It writes into photoFile through a
        // FileProvider content Uri with the authority package name plus ".provider", for example
        // "com.torvovan.lovetest.provider". The read grant flag lets the camera app use that Uri.
        if (hasStoragePermissions()) {
            photoFile = getTempFile("profile");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, Utils.CAMERA_REQUEST);
        } else {
            showPermissionDialog();
        }
    }

    public final void showZodiacDialog() {
        // Collapses the bottom sheet first, so it does not stay open behind the sign list.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        View view = getLayoutInflater().inflate(R.layout.v2_dialog_zodiac_list, null);
        // Each row posts its own index, from aquarius as 0 to capricorn as 11. This order must
        // match LoveTestApp.zodiacSigns, because onSignSelectedEvent shows zodiacSigns[index].
        view.findViewById(R.id.lyt_aquarius).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SignSelectedEvent(0));
            }
        });
        view.findViewById(R.id.lyt_pisces).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SignSelectedEvent(1));
            }
        });
        view.findViewById(R.id.lyt_aries).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SignSelectedEvent(2));
            }
        });
        view.findViewById(R.id.lyt_taurus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SignSelectedEvent(3));
            }
        });
        view.findViewById(R.id.lyt_gemini).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SignSelectedEvent(4));
            }
        });
        view.findViewById(R.id.lyt_cancer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SignSelectedEvent(5));
            }
        });
        view.findViewById(R.id.lyt_leo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SignSelectedEvent(6));
            }
        });
        view.findViewById(R.id.lyt_virgo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SignSelectedEvent(7));
            }
        });
        view.findViewById(R.id.lyt_libra).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SignSelectedEvent(8));
            }
        });
        view.findViewById(R.id.lyt_scorpio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SignSelectedEvent(9));
            }
        });
        view.findViewById(R.id.lyt_sagittarius).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SignSelectedEvent(10));
            }
        });
        view.findViewById(R.id.lyt_capricorn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SignSelectedEvent(11));
            }
        });
        // A new dialog is built on each call. The dismiss listener sets the field back to null, so
        // onSignSelectedEvent only cancels a dialog that is still showing.
        zodiacDialog = new BottomSheetDialog(this);
        zodiacDialog.setContentView(view);
        zodiacDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        zodiacDialog.show();
        zodiacDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                zodiacDialog = null;
            }
        });
    }

    /**
     * This compares the form with the stored user. If name, gender and sign all match, the screen
     * closes without a request.
     */
    public void validate() {
        // The name is compared untrimmed, so " Anna" does not match a stored "Anna". A stored
        // gender of -1 never equals an unchecked form's null, so that case goes on to isFormValid
        // and fails on gender.
        if (!(
                nameInput.getText().toString().equals(user.getFullname()) &&
                        Objects.equals(getSelectedGender(), user.getGender())
                &&
                Objects.equals(sign, user.getSign())
        )
        ) {
            // Nothing is sent and the screen stays open when the form is invalid or no token has
            // arrived yet; only the invalid form shows an error.
            if (isFormValid() && !token.isEmpty()) {
                params.put("fullname", nameInput.getText().toString());
                // isFormValid has already rejected a null gender, so toString cannot fail here.
                params.put("gender", getSelectedGender().toString());
                if (sign != null)
                    params.put("sign", String.valueOf(sign));
                params.put("language", getString(R.string.language_code));
                // An unchanged name, for example stored "Anna" and typed "Anna" with a new sign,
                // goes to UpdateProfileTask; a changed name goes to UpdateProfileNameTask.
                if (Objects.equals(user.getFullname(), nameInput.getText().toString())) {
                    new UpdateProfileTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                } else {
                    new UpdateProfileNameTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                }
                // The result and error handlers dismiss this dialog when an answer arrives.
                loadingDialog = new LoadingDialog(this, getString(R.string.processing));

            }
        } else {
            finish();
        }
    }

}
