/*
 * Shows a couple's together-since screen: a letter card with both names and the time elapsed, the
 * start date, the next anniversary with its gift text, a list of anniversaries and a list of
 * special days the user adds. onCreate binds the views, fills them through populateTogetherData
 * and builds a date picker; choosing a date after typing a label sends an AddSpecialDayTask, whose
 * result event starts a SpecialDaysTask reload, and parseSpecialDays fills the adapter from that
 * reload. Background tasks and image loads report back through EventBus events, which reach this
 * activity only between onStart and onStop. authToken and authTokenExpiry are shared by the first
 * load, the add and the reload. Sharing draws the letter card into a JPEG and offers it through a
 * chooser once storage permissions are granted.
 */
package com.torvovan.lovetest.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.storage.FirebaseStorage;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.adapter.AnniversaryAdapter;
import com.torvovan.lovetest.adapter.SpecialDaysAdapter;
import com.torvovan.lovetest.api.AddSpecialDayTask;
import com.torvovan.lovetest.api.SpecialDaysTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.AdInitializedEvent;
import com.torvovan.lovetest.api.events.DeletedSpecialDayEvent;
import com.torvovan.lovetest.api.events.LoadImageEvent;
import com.torvovan.lovetest.api.events.NewSpecialDayEvent;
import com.torvovan.lovetest.api.events.SaveImageEvent;
import com.torvovan.lovetest.api.events.SpecialDaysEvent;
import com.torvovan.lovetest.api.events.TogetherBgEvent;
import com.torvovan.lovetest.model.AnniversaryModel;
import com.torvovan.lovetest.model.SpecialDayModel;
import com.torvovan.lovetest.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class V3_TogetherActivity extends AppCompatActivity {
    /**
     * fullDateFormat reads and writes the stored together-since value, longDateFormat shows it,
     * and shortDateFormat gives the day/month string sent with a new special day.
     */
    public SimpleDateFormat fullDateFormat, longDateFormat, shortDateFormat;

    public MaterialToolbar toolbar;
    public CardView togetherForCard;
    public AppCompatTextView togetherTitle, togetherBody, togetherFooter;
    public AppCompatTextView love1Name, love2Name;
    public AppCompatImageView lover1Icon, lover2Icon, togetherBg;
    public AppCompatTextView loveStartDate, loveAnniversaryText, loveAnniversaryGift;
    public AppCompatEditText specialDayEdit;
    public RecyclerView anniversaryRecycler, specialDaysRecycler;
    public AppCompatImageView addSpecialDayIcon;
    public AnniversaryAdapter anniversaryAdapter;
    public SpecialDaysAdapter specialDaysAdapter;

    public User user;
    /**
     * Built once in onCreate and reused for every add, so validate must check whether it is
     * already showing before showing it again.
     */
    public MaterialDatePicker datePicker;

    public String languageCode;
    public String authToken;
    /**
     * Expiry in seconds since the epoch. Zero counts as already expired, so the first add fetches
     * a token unless populateTogetherData has stored one.
     */
    private long authTokenExpiry = 0;

    public V3_TogetherActivity() {
        // The first two formats use the device's default locale, so month names in longDateFormat
        // follow the phone's language. shortDateFormat is pinned to Locale.US so the digits sent
        // to the server stay ASCII.
        fullDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        longDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        shortDateFormat = new SimpleDateFormat("dd/MM", Locale.US);
        // Starts as an empty string rather than null, so the isEmpty check in the picker listener
        // is safe before any token is fetched.
        authToken = "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v3_fragment_together_since);

        languageCode = getString(R.string.language_code).toString();

        toolbar = findViewById(R.id.toolbar);

        togetherForCard = findViewById(R.id.together_for_card);
        togetherTitle = findViewById(R.id.together_title);
        togetherBody = findViewById(R.id.together_body);
        togetherFooter = findViewById(R.id.together_footer);

        love1Name = findViewById(R.id.love_1_name);
        love2Name = findViewById(R.id.love_2_name);
        lover1Icon = findViewById(R.id.lover_1_icon);
        lover2Icon = findViewById(R.id.lover_2_icon);

        togetherBg = findViewById(R.id.together_bg);
        loveStartDate = findViewById(R.id.love_start_date);
        loveAnniversaryText = findViewById(R.id.love_anniversary_text);
        loveAnniversaryGift = findViewById(R.id.love_anniversary_gift);
        specialDayEdit =findViewById(R.id.edt_specialday);
        addSpecialDayIcon = findViewById(R.id.iv_addspecialday);
        anniversaryRecycler = findViewById(R.id.anniversary_recycler_view);
        specialDaysRecycler = findViewById(R.id.specialdays_recycler_view);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        user = User.getInstance(this);
        // finish() does not end onCreate, so the steps below still run; populateTogetherData
        // checks user for null itself.
        if (user == null || user.getTogethersince() == null || user.getTogethersince().isEmpty()) {
            finish();
        }

        populateTogetherData();

        // The extra is loaded as a string, so it can be anything Glide accepts as a string model,
        // such as a URL or a file path.
        if (getIntent().hasExtra("BG_EXTRA"))
            Glide.with(this)
                    .load(getIntent().getStringExtra("BG_EXTRA"))
                    .into(togetherBg);

        // Opening this screen clears the stored anniversary push value, so the same pending value
        // is not treated as new again.
        if (!LoveTestApp.getTogetherAnniversaryPush(this).isEmpty())
            LoveTestApp.setTogetherAnniversaryPush(this, "");

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText(R.string.special_day);
        builder.setTheme(R.style.MaterialCalendarTheme);

        // The selection the picker hands back is a Long in UTC milliseconds at midnight of the
        // chosen day, which the listener casts and formats.
        datePicker = builder.build();
        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onPositiveButtonClick(Object selection) {
                Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                utcCal.setTimeInMillis((Long) selection);
                // The UTC zone stays set on the shared format after this call, so any later use of
                // shortDateFormat also formats in UTC.
                shortDateFormat.setTimeZone(utcCal.getTimeZone()); // the picked UTC day, not the day before west of UTC
                // Example: picking 14 February gives "14/02". The day and month only, no year, are
                // sent with the label.
                String dateTime = shortDateFormat.format(utcCal.getTime());
                // A token cached by an earlier fetch is reused until it expires. Otherwise a fresh
                // one is fetched, stored in authToken, and then the add runs. With no signed-in
                // user, nothing is sent.
                if (!authToken.isEmpty() && System.currentTimeMillis() / 1000 < authTokenExpiry)
                    new AddSpecialDayTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authToken, specialDayEdit.getText().toString(), dateTime, languageCode);
                else {
                    FirebaseUser user = LoveTestApp.getAuth().getCurrentUser();
                    if (user != null) {
                        user.getIdToken(true)
                                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                    @Override
                                    public void onSuccess(GetTokenResult getTokenResult) {
                                        authToken = getTokenResult.getToken();
                                        // The expiry is stored in seconds, which matches the
                                        // comparison above that divides System.currentTimeMillis
                                        // by 1000.
                                        authTokenExpiry = getTokenResult.getExpirationTimestamp();
                                        // The label is read from the edit text when the token
                                        // arrives, not when the date was picked, so text typed in
                                        // between is what gets sent.
                                        new AddSpecialDayTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authToken, specialDayEdit.getText().toString(), dateTime, languageCode);
                                    }
                                });
                    }
                }
            }
        });

        // The tap goes through validate, which opens the picker only for a long enough label.
        addSpecialDayIcon.setOnClickListener( view -> onAddSpecialDayClick(view));
        // The widget update broadcast is limited to this app's package, so only this app's widget
        // receivers get it and can redraw with current data.
        sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(getPackageName()));

        // Ads are set up here only when the launch came from a push. The flag is cleared so later
        // creations of this screen skip it. Completion arrives as an AdInitializedEvent on the
        // app's event bus.
        if (LoveTestApp.isLaunchedFromPush) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    LoveTestApp.getEventBus().post(new AdInitializedEvent(true));
                }
            });

            LoveTestApp.isLaunchedFromPush = false;
        }
    }

    private void onAddSpecialDayClick(View view) {
        validate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each case breaks to the common return, so super also sees every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_share:
                // Sharing needs both storage permissions. Without them only the explanation dialog
                // is shown, and the share does not run afterwards from here.
                if (hasStoragePermissions())
                    share();
                else showPermissionDialog();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public File getTempFile() {
        try {
            // The public Pictures directory is created if it is missing. mkdirs' result is not
            // checked; a failure shows up as an IOException from createTempFile.
            File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
            if (!imagePath.exists())
                imagePath.mkdirs();

            // createTempFile puts a generated number between prefix and suffix, such as
            // togetherFor_IMG_0 plus digits plus .jpg, so earlier shares are not overwritten.
            return File.createTempFile("togetherFor_" + "IMG_0", ".jpg", imagePath);
        } catch (IOException e) {
            // Null tells callers no file could be made; loadBitmapToFile then returns null and
            // share does nothing.
            return null;
        }
    }

    public File loadBitmapToFile() {
        File file = getTempFile();
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            // The card is measured and laid out again at exactly the screen's pixel size, so the
            // image keeps the same size whatever it is on screen. On a 1080×2340 display the
            // bitmap is 1080×2340.
            togetherForCard.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

            togetherForCard.layout(0, 0, togetherForCard.getMeasuredWidth(), togetherForCard.getMeasuredHeight());

            Bitmap bitmap = Bitmap.createBitmap(togetherForCard.getMeasuredWidth(), togetherForCard.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            togetherForCard.draw(c);

            // If getTempFile returned null, this constructor throws, the empty catch absorbs it,
            // and null is returned. If writing fails partway, the catch also absorbs it and the
            // file is still returned.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Quality 100 is the top JPEG quality setting; the alpha channel of the ARGB bitmap is
            // lost in JPEG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
        }

        return file;
    }

    /**
     * Holds the two storage permissions that both the check and the request use, so they stay in
     * step.
     */
    private static final String[] LOCATION_AND_CONTACTS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public final boolean hasStoragePermissions() {

        List<String> permissionsNeeded = new ArrayList<>();
        for (String aLOCATION_AND_CONTACTS : LOCATION_AND_CONTACTS) {
            if (ContextCompat.checkSelfPermission(this, aLOCATION_AND_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(aLOCATION_AND_CONTACTS);
            }
        }
        // True only when every permission in the array is granted; any missing one makes the list
        // non-empty.
        return permissionsNeeded.isEmpty();
    }

    /**
     * displays permission prompt for the user.
     */
    public void showPermissionDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        View view = getLayoutInflater().inflate(R.layout.permission_dialog, null);
        builder.setView(view);
        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The request code 100 is what the platform reports back with the user's choice.
                // The dialog only asks; it does not start the share.
                ActivityCompat.requestPermissions(V3_TogetherActivity.this,
                    LOCATION_AND_CONTACTS,
                    100);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public final void share() {
        File file = loadBitmapToFile();
        if (file != null) {
            // The authority must be the package name plus ".provider", matching the FileProvider
            // declared for the app, or getUriForFile throws.
            Uri n = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() +
                    ".provider", file);

            Intent intent = new Intent(Intent.ACTION_SEND);
            // The read grant lets the chosen receiving app open the content URI without any
            // storage permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra(Intent.EXTRA_STREAM, n);
            intent.setType("image/jpeg");

            startActivity(Intent.createChooser(intent, getString(R.string.app_name_)));
        }
    }

    public final void populateTogetherData() {
        if (user != null) {
            // Only the first word of the full name is shown, for example "Anna Maria Lopez"
            // becomes "Anna". A name with no space is used whole.
            String name = user.getFullname().contains(" ") ? user.getFullname().split(" ")[0] : user.getFullname();

            love1Name.setText(name);

            if (user.getPartner() != null)
                love2Name.setText(user.getPartner());

            // With no partner the title gets "#" instead of the name with a trailing comma, and
            // love2Name keeps its layout text.
            togetherTitle.setText(getString(R.string.together_letter_title, user.getPartner() != null ? user.getPartner() + "," : "#"));
            togetherFooter.setText(getString(R.string.together_letter_footer, name));
            // The letter body is filled from the stored together-since string, which must be in
            // the dd/MM/yyyy form that fullDateFormat parses below.
            togetherBody.setText(getString(R.string.together_letter_body, Utils.getYearsMonthsDays(this, user.getTogethersince())));

            Glide.with(this)
                    .asBitmap()
                    .load(user.getImage())
                    .centerCrop()
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // On failure the first avatar falls back to a bundled drawable, so the
                            // card never shows an empty circle for it.
                            lover1Icon.setImageResource(R.drawable.together_girl);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            lover1Icon.setImageDrawable(circularBitmapDrawable);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // this is called when imageView is cleared on lifecycle call or for some other reason.
                            // if you are referencing the bitmap somewhere else too other than this imageView
                            // clear it here as you can no longer have the bitmap
                        }
                    });

            FirebaseStorage.getInstance().getReference()
                    .child("partners/" + user.getId() + "_" + user.getUid().substring(0, 10) + ".jpg")
                    .getDownloadUrl()
                    .addOnSuccessListener(new OnSuccessListener<android.net.Uri>() {
                        @Override
                        public void onSuccess(android.net.Uri uri) {
                            // The URI is not loaded here; it is posted so onLoadImageEvent draws
                            // it round into lover2Icon and posts a SaveImageEvent.
                            EventBus.getDefault().post(new LoadImageEvent(null, null, uri, lover2Icon));
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Failure callbacks can arrive after the activity is gone, and Glide.with
                    // throws for a destroyed activity, hence the check.
                    if (!isDestroyed())
                        Glide.with(V3_TogetherActivity.this)
                                .load(R.drawable.together_boy)
                                .into(lover2Icon);
                }
            });

            try {
                // An empty value is replaced with today's date in dd/MM/yyyy, so the parse below
                // and the anniversary math always get a date.
                if (user.getTogethersince() == null || user.getTogethersince().isEmpty())
                    user.setTogethersince(fullDateFormat.format(new Date()));

                // Example: "05/03/2020" is shown as "05 March 2020". If parsing throws, the trace
                // is printed and the start date text stays unchanged.
                loveStartDate.setText(longDateFormat.format(fullDateFormat.parse(user.getTogethersince())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<AnniversaryModel> anniversaries = Utils.getAnniversaries(user.getTogethersince());
            // The first entry is used as the next anniversary, so getAnniversaries must return at
            // least one item or get(0) throws. A days-left value of 0 shows the today text,
            // otherwise the count goes into the next-anniversary string.
            loveAnniversaryText.setText(anniversaries.get(0).getDaysLeft() == 0 ? getString(R.string.today_anniversary_text) : getString(R.string.next_anniversary_text, anniversaries.get(0).getDaysLeft()));
            loveAnniversaryGift.setText(Utils.getAnniversaryGiftText(this, anniversaries.get(0).getAnniversary()));

            anniversaryAdapter = new AnniversaryAdapter(this, anniversaries );
            anniversaryRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            anniversaryRecycler.setAdapter(anniversaryAdapter);

            // The special-days list starts empty and is filled only after the token fetch below
            // and the SpecialDaysEvent that follows.
            specialDaysAdapter = new SpecialDaysAdapter(this,  new ArrayList<>());
            specialDaysRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            specialDaysRecycler.setAdapter(specialDaysAdapter);

            // This local variable hides the field of the same name for the rest of the block; it
            // is the Firebase signed-in user, not the app's User.
            FirebaseUser user = LoveTestApp.getAuth().getCurrentUser();
            if (user != null) {
                // Passing true forces a fresh token, and storing it lets a later add reuse it
                // until it expires. With no signed-in user the special days are never requested.
                user.getIdToken(true)
                        .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                            @Override
                            public void onSuccess(GetTokenResult getTokenResult) {
                                authToken = getTokenResult.getToken();
                                authTokenExpiry = getTokenResult.getExpirationTimestamp();
                                new SpecialDaysTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authToken, languageCode);
                            }
                        });
            }
        }
    }

    public void validate() {
        specialDayEdit.setError(null);
        // A label needs more than three characters: "Trip" opens the picker, "Zoo" shows the
        // error.
        if (specialDayEdit.getText().toString().length() > 3) {
            // A double tap while the picker is already showing would add the same fragment twice,
            // so it is shown only when not already added.
            if (!datePicker.isAdded())
                datePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
        } else {
            specialDayEdit.setError(getString(R.string.empty_label));
        }
    }

    public void parseSpecialDays(JSONArray jsonArray) {
        ArrayList<SpecialDayModel> specialDays = new ArrayList<>();
        // Each element is read on its own, so one malformed entry is skipped with a printed trace
        // while the others are still listed. An empty array hands an empty list to the adapter.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Every entry needs string values for id, label and day; a missing key throws and
                // drops only that entry.
                specialDays.add(new SpecialDayModel(jsonObject.getString("id"), jsonObject.getString("label"), jsonObject.getString("day")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        specialDaysAdapter.submit(specialDays);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadImageEvent(LoadImageEvent event) {
        if (event.getUri() != null) {
            // Images are loaded at full size and cropped to the centre before being made circular.
            Glide.with(this).asBitmap()
                    .load(event.getUri())
                    .centerCrop()
                    .into(new CustomTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            event.getImageView().setImageDrawable(circularBitmapDrawable);
                            // The save key follows the target view: lover1Icon gives "user_1", any
                            // other view gives "user_2". For the partner image posted by
                            // populateTogetherData, that means "user_2".
                            EventBus.getDefault().post(new SaveImageEvent(event.getImageView(), event.getImageView() == lover1Icon ? "user_1" : "user_2"));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // this is called when imageView is cleared on lifecycle call or for some other reason.
                            // if you are referencing the bitmap somewhere else too other than this imageView
                            // clear it here as you can no longer have the bitmap
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTogetherBgEvent(TogetherBgEvent togetherBgEvent) {
        if (togetherBgEvent.isSuccess()) {
            // On success the background URL is kept in an app-wide static field, where other code
            // can read it later.
            LoveTestApp.togetherBg = togetherBgEvent.getBackgroundUrl();
            LoveTestApp.togetherBg.isEmpty();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewSpecialDayEvent(NewSpecialDayEvent newSpecialDayEvent) {
        if (newSpecialDayEvent.isSuccess()) {
            // The reload reuses the cached authToken without checking its expiry, and its
            // SpecialDaysEvent refreshes the list with the new day included.
            new SpecialDaysTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authToken, languageCode);
        } else {
            Utils.makeToast(this, getString(R.string.something_wrong));
        }

        // The label is cleared whether the add worked or not, so after a failure the user has to
        // type it again.
        specialDayEdit.setText("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpecialDaysEvent(SpecialDaysEvent specialDaysEvent) {
        if (specialDaysEvent.isSuccess()) {
             parseSpecialDays(specialDaysEvent.getData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeletedSpecialDayEvent(DeletedSpecialDayEvent specialDayEvent) {
        // Only failures are reported here; on success this handler does not reload the list.
        if (!specialDayEvent.isSuccess()) {
            Utils.makeToast(this, getString(R.string.something_wrong));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to the visible lifetime, so events posted while the activity is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops events from reaching this activity once it is no
        // longer visible.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdInitializedEvent(AdInitializedEvent adInitializedEvent) {
            if (adInitializedEvent.isInitialized()) {
                try {
                    // A WebView is created and dropped here; a RuntimeException from creating it
                    // is ignored so the ad setup below still runs.
                    WebView webView = new WebView(this);
                }
                catch (RuntimeException ignored) {
                }

                LoveTestApp.getAdsInstance(this).setup();

                // Ads are loaded only when premiumUser is exactly -1; any other value skips
                // loading after setup.
                if (LoveTestApp.premiumUser == -1)
                    LoveTestApp.getAdsInstance(this).loadAds(this, 10);
            }
        }
}
