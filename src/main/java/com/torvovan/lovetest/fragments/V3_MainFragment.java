/*
 * Drives the app's home screen: a couple header (names, round avatars, a days-together count, a
 * background image) above a horoscope area that shows exactly one of four cards. The fragment
 * talks to background tasks and to itself through EventBus. loadHoroscope starts a HoroscopeTask,
 * onHoroscopeEvent parses the returned array into horoscopes, parseHoroscopes posts a
 * HoroscopeNotifEvent, and that handler shows the first entry and caches it in
 * LoveTestApp.horoscopeModel. State shared with other screens lives in LoveTestApp: the cached
 * horoscope, the stored sign, and the background URL with its loaded flag. Subscribers are
 * registered in onStart and removed in onStop. A load that is still showing when the fragment
 * stops is started again on the next onStart.
 */
package com.torvovan.lovetest.fragments;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.torvovan.lovetest.HoroscopeDetailActivity;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.activities.LoveTestActivity;
import com.torvovan.lovetest.activities.NotificationsActivity;
import com.torvovan.lovetest.activities.V3_EditPartnerActivity;
import com.torvovan.lovetest.activities.V3_EditProfileActivity;
import com.torvovan.lovetest.activities.V3_GameActivity;
import com.torvovan.lovetest.activities.V3_LoveCardsActivity;
import com.torvovan.lovetest.activities.V3_TogetherActivity;
import com.torvovan.lovetest.activities.account.LoginActivity;
import com.torvovan.lovetest.api.HoroscopeTask;
import com.torvovan.lovetest.api.TogetherSinceBgTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.BottomsheetTriggerEvent;
import com.torvovan.lovetest.api.events.ConnectedUserEvent;
import com.torvovan.lovetest.api.events.DailyHoroscopeEvent;
import com.torvovan.lovetest.api.events.HoroscopeEvent;
import com.torvovan.lovetest.api.events.HoroscopeNotifEvent;
import com.torvovan.lovetest.api.events.LoadImageEvent;
import com.torvovan.lovetest.api.events.MainAdEvent;
import com.torvovan.lovetest.api.events.SaveImageEvent;
import com.torvovan.lovetest.api.events.SignSelectedEvent;
import com.torvovan.lovetest.api.events.TogetherBgEvent;
import com.torvovan.lovetest.brain.Brain;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.model.HoroscopeModel;
import com.torvovan.lovetest.model.User;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class V3_MainFragment extends Fragment {
    /**
     * Each value matches one of the four card views; showCard makes that one visible and hides the
     * other three.
     */
    public enum CardState {
        DAILY_HOROSCOPE, SET_SIGN, WRONG_DATA, LOADING
    }

    public View rootView;
    public MaterialToolbar toolbar;

    public AppCompatTextView loveCountText;
    public AppCompatTextView loverNameText;
    public AppCompatTextView partnerNameView;
    public AppCompatImageView partnerIcon;
    public AppCompatImageView loverIcon;
    public AppCompatImageView togetherBgImage;
    public AppCompatImageView lovetestMenuIcon;
    public AppCompatImageView cardsMenuIcon;
    public AppCompatImageView gameMenuIcon;
    public View notifBadge;

    public View dailyHoroscopeCard;
    public View setSignCard;
    public View wrongDataCard;
    public View loadingCard;
    /**
     * Set in onStop when the loading card is visible, then read and cleared in onStart.
     */
    private boolean reloadOnStart;
    public AppCompatTextView setSignButton;
    public AppCompatTextView retryButton;
    public RatingBar loveRating;
    public AppCompatTextView zodiacSignText;
    public AppCompatImageView zodiacSignIcon;
    public AppCompatTextView horoscopeText;
    public AppCompatTextView horoscopeDateText;
    public AppCompatTextView horoscopeMonthText;


    /**
     * Formats today's date for the horoscope request and parses the date field of a
     * HoroscopeModel. The US locale keeps the digits and separators fixed whatever the device
     * language is.
     */
    public SimpleDateFormat apiDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    /**
     * Uses the default locale, so the month part is a localized abbreviation; showHoroscope splits
     * its output on the dash into a day and a month.
     */
    public SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd-MMM");

    /**
     * Replaced by a new empty list on every HoroscopeEvent and filled by parseHoroscopes;
     * showHoroscope reads index 0 when nothing is cached.
     */
    public ArrayList<HoroscopeModel> horoscopes = new ArrayList<>();
    /**
     * Null means no logged-in user, and the header click listeners then route to LoginActivity. It
     * is reloaded in onResume and replaced on a successful ConnectedUserEvent.
     */
    public User user;

    /**
     * The no-argument constructor binds to the looper of the thread that builds the fragment; any
     * pending callbacks are dropped in onPause and onStop.
     */
    public Handler handler = new Handler();

    /**
     * A menu item with a custom action view does not reach onOptionsItemSelected by itself, so
     * clicks on the action view are forwarded here by hand.
     */
    private void handleMenuItem(MenuItem item, View tempView) {
        onOptionsItemSelected(item);
    }

    private void openLoveCards(View target) {
        Intent loveCardsIntent = new Intent(getActivity(), V3_LoveCardsActivity.class);
        startActivity(loveCardsIntent);
    }

    private void openLoveTest(View target) {
        Intent intent = new Intent(getActivity(), LoveTestActivity.class);
        // Passes simpleTest as true to LoveTestActivity.
        intent.putExtra("simpleTest", true);
        startActivity(intent);
    }

    private void openGame(View target) {
        Intent intent = new Intent(getActivity(), V3_GameActivity.class);
        startActivity(intent);
    }

    /**
     * Bound to the retry button on the wrong-data card; it runs the same sign lookup as the first
     * load, so a missing sign leads to the set-sign card rather than another request.
     */
    private void retryLoad(View view) {
        // load lover horoscope.
        loadHoroscope();
    }

    /**
     * Static so it can be used as a method reference without an instance. It only posts a
     * BottomsheetTriggerEvent with no payload.
     */
    public static void openBottomSheet(View view) {
        EventBus.getDefault().post(new BottomsheetTriggerEvent());
    }

    private void openHoroscopeDetail(View view) {
        Intent intent = new Intent(getActivity(), HoroscopeDetailActivity.class);
        // Sends the cached model that showHoroscope stored, so the detail screen opens on the same
        // entry the card shows.
        intent.putExtra(HoroscopeSlideFragment.EXTRA, LoveTestApp.horoscopeModel);
        startActivity(intent);
    }

    /**
     * Called from onResume and after a successful ConnectedUserEvent. The listeners are installed
     * on every call and read user when clicked, so they follow the current login state. The header
     * views are filled only when a user is present; otherwise they keep their previous content.
     */
    public final void bindUser() {
        loverIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same avatar tap leads to profile editing when logged in and to login
                // otherwise.
                startActivity(new Intent(getActivity(), (user != null) ? V3_EditProfileActivity.class : LoginActivity.class));            }
        });
        partnerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), (user != null) ? V3_EditPartnerActivity.class : LoginActivity.class));
            }
        });
        togetherBgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current background URL as BG_EXTRA, which is still empty if no
                // background has been received yet.
                startActivity(new Intent(getActivity(), (user != null) ? V3_TogetherActivity.class : LoginActivity.class).putExtra("BG_EXTRA", LoveTestApp.togetherBg));
            }
        });

        if (user != null) {
            // Keeps only the first word of the full name. For example, "Ana Maria" becomes "Ana",
            // and a name without a space is used as it is.
            String lover1Name = user.getFullname().contains(" ") ? user.getFullname().split(" ")[0] : user.getFullname();
            loverNameText.setText(lover1Name);

            if (user.getPartner() != null) {
                partnerNameView.setText(user.getPartner());
            }

            // Uses the application context so the image load is not bound to the fragment. The
            // null check skips the load while the fragment is detached.
            if (getActivity() != null)
                Glide.with(getActivity().getApplicationContext())
                        .asBitmap()
                        .load(user.getImage())
                        .centerCrop()
                        .into(new CustomTarget<Bitmap>(SIZE_ORIGINAL, SIZE_ORIGINAL) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource,
                                                        @Nullable Transition<? super Bitmap> transition) {
                                // Wraps the bitmap in a drawable masked to a circle. The drawable
                                // posted in SaveImageEvent is therefore the round version.
                                RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(loverIcon.getResources(), resource);
                                rounded.setCircular(true);

                                loverIcon.setImageDrawable(rounded);

                                // save user image
                                EventBus.getDefault().post(new SaveImageEvent(loverIcon, "user_1"));
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // On failure the lover avatar falls back to the bundled
                                // together_girl image.
                                super.onLoadFailed(errorDrawable);

                                loverIcon.setImageResource(R.drawable.together_girl);
                            }
                        });

            // Builds the partner photo path from the user id and the first ten characters of the
            // uid. For example, id 42 with uid "abcdefghijklmn" gives partners/42_abcdefghij.jpg.
            // substring throws if the uid has fewer than ten characters.
            StorageReference partnerRef = FirebaseStorage.getInstance().getReference().child("partners/" + user.getId() + "_" + user.getUid().substring(0, 10) + ".jpg");
            // The download URL resolves asynchronously. On success a LoadImageEvent naming
            // partnerIcon is posted, so onLoadImageEvent loads it on the main thread and saves it
            // as user_2.
            partnerRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    EventBus.getDefault().post(new LoadImageEvent(null, null, uri, partnerIcon));
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // If the URL cannot be resolved, the partner avatar gets the bundled
                    // together_boy image.
                    if (getActivity() != null)
                        Glide.with(getActivity().getApplicationContext()).load(R.drawable.together_boy).into(partnerIcon);
                }
            });

            // Shows the text Utils.getDaysSince builds from the stored together-since value.
            loveCountText.setText(Utils.getDaysSince(user.getTogethersince()));
            // Sends an app widget update broadcast limited to this package so the app's widgets
            // can refresh. requireNonNull throws if the fragment is no longer attached.
            Objects.requireNonNull(getActivity()).sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(getActivity().getPackageName()));
        }
    }

    /**
     * Only a successful event changes anything. The received user is marked logged in and the
     * header is rebound; a failed event leaves the current user in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectedUserEvent(ConnectedUserEvent event) {
        if (event.isSuccess()) {
            this.user = event.getUser();
            this.user.setLoggedIn(true);
            bindUser();
        }
    }

    /**
     * notifBadge is only found here, so updateNotificationBadge does nothing until the menu has
     * been inflated.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.notification_v3, menu);

        MenuItem notifItem = menu.findItem(R.id.action_notifications);
        View actionView = notifItem.getActionView();
        notifBadge = actionView.findViewById(R.id.notif_badge);
        updateNotificationBadge();
        // The lambda captures notifItem so the forwarded call carries the right item id.
        actionView.setOnClickListener(v -> handleMenuItem(notifItem, v));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only inflates the layout and looks up views; listeners and data are attached in
     * onViewCreated, after the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v3_fragment_main, container, false);

        toolbar = rootView.findViewById(R.id.toolbar);
        loveCountText = rootView.findViewById(R.id.love_count);
        loverNameText = rootView.findViewById(R.id.love_1_name);
        partnerNameView = rootView.findViewById(R.id.love_2_name);
        loverIcon = rootView.findViewById(R.id.lover_1_icon);
        partnerIcon = rootView.findViewById(R.id.lover_2_icon);
        togetherBgImage = rootView.findViewById(R.id.together_bg);
        lovetestMenuIcon = rootView.findViewById(R.id.menu_lovetest);
        cardsMenuIcon = rootView.findViewById(R.id.menu_cards);
        gameMenuIcon = rootView.findViewById(R.id.menu_game);

        dailyHoroscopeCard = rootView.findViewById(R.id.daily_horoscope_card);
        setSignCard = rootView.findViewById(R.id.set_sign_card);
        wrongDataCard = rootView.findViewById(R.id.wrong_data_card);
        loadingCard = rootView.findViewById(R.id.loading_card);
        setSignButton = rootView.findViewById(R.id.set_sign);
        retryButton = rootView.findViewById(R.id.retry);
        horoscopeText = rootView.findViewById(R.id.tv_horoscope);
        horoscopeDateText = rootView.findViewById(R.id.tv_horoscope_date);
        horoscopeMonthText = rootView.findViewById(R.id.tv_horoscope_month);
        loveRating = rootView.findViewById(R.id.rb_love_resume);
        zodiacSignText = rootView.findViewById(R.id.tv_zodiac_sign);
        zodiacSignIcon = rootView.findViewById(R.id.iv_zodiac_sign);
        horoscopeDateText = rootView.findViewById(R.id.tv_horoscope_date);
        horoscopeMonthText = rootView.findViewById(R.id.tv_horoscope_month);

        return rootView;
    }

    /**
     * Handles a single-day answer separately from the card flow. The parsed model goes straight to
     * the detail screen and is not cached. A null parse result, meaning any field was missing,
     * opens nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDailyHoroscopeEvent(DailyHoroscopeEvent event) {
        if (event.isSuccess()) {
            HoroscopeModel horoscopeModel = parseDailyHoroscope(event.getData());
            if (horoscopeModel != null) {
                Intent intent = new Intent(getActivity(), HoroscopeDetailActivity.class);
                intent.putExtra(HoroscopeSlideFragment.EXTRA, horoscopeModel);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHoroscopeEvent(HoroscopeEvent event) {
        // The list is reset before the success check, so a failed answer also discards the entries
        // from the previous load.
        horoscopes = new ArrayList<>();
        if (event.isSuccess()) {
            // A fresh answer replaces the cached horoscope, so showHoroscope shows and caches it.
            LoveTestApp.horoscopeModel = null;
            parseHoroscopes(event.getData());

            if (user != null && user.getSign() != null) {
                // Copies the user's sign into the app-level stored sign. The sign comparison in
                // onResume then matches and does not start the same load again.
                LoveTestApp.setSign(getActivity(), user.getSign());
            }
        } else {
            showCard(CardState.WRONG_DATA);
        }
    }

    /**
     * parseHoroscopes posts this event, with success meaning at least one entry was parsed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHoroscopeNotifEvent(HoroscopeNotifEvent event) {
        if (event.isSuccess()) {
            // Right after an answer the cache is empty, so its first parsed entry is shown and cached.
            showHoroscope();
            showCard(CardState.DAILY_HOROSCOPE);
        } else {
            showCard(CardState.WRONG_DATA);
        }
    }

    /**
     * Events without a URI are ignored. requireNonNull throws if the fragment has no context. The
     * save prefix depends on which view is loaded: loverIcon gives user_1 and any other view gives
     * user_2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadImageEvent(LoadImageEvent event) {
        if (event.getUri() != null) {
            Glide.with(Objects.requireNonNull(getContext()))
                    .asBitmap()
                    .load(event.getUri())
                    .centerCrop()
                    .into(new CustomTarget<Bitmap>(SIZE_ORIGINAL, SIZE_ORIGINAL) {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                                    @Nullable Transition<? super Bitmap> transition) {
                            // Rounded the same way as the lover avatar in bindUser, so both saved
                            // files hold circular images.
                            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), resource);
                            rounded.setCircular(true);
                            event.getImageView().setImageDrawable(rounded);

                            // save user image
                            EventBus.getDefault().post(new SaveImageEvent(event.getImageView(), (event.getImageView() == loverIcon) ? "user_1" : "user_2"));
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the notifications item is handled here; the call still falls through to super for
        // all items.
        if (itemId == R.id.action_notifications) {
            NotificationsActivity.newInstance(getActivity());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Drops queued handler work so nothing runs against the view while the fragment is paused.
        handler.removeCallbacksAndMessages(null);

        super.onPause();
    }

    /**
     * Runs on every return to the screen. It registers with the LoveTestApp bus if needed,
     * refreshes the badge, shows a cached horoscope at once, reloads the user, reloads the
     * horoscope when the user's sign differs from the stored one, rebinds the header, and asks for
     * the background if none has arrived.
     */
    @Override
    public void onResume() {
        if (!LoveTestApp.getEventBus().isRegistered(this)) {
            LoveTestApp.getEventBus().register(this);
        }
        updateNotificationBadge();
        if (LoveTestApp.horoscopeModel != null) {
            showCard(CardState.DAILY_HOROSCOPE);
        }

        // Always reload the current user.
        user = User.getInstance(getActivity());

        // If user has logged in, and has different sign.
        if (user != null && (user.getSign() != null && LoveTestApp.getSign(getActivity()) != user.getSign())) {
            loadHoroscope();
        }

        // Repeatedly bind current user
        bindUser();

        // togetherBgLoaded becomes true only after a non-empty URL arrives, so failed or empty
        // answers lead to a new request on each resume.
        if (!LoveTestApp.togetherBgLoaded) {
            new TogetherSinceBgTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        super.onResume();
    }

    /**
     * Takes a snapshot of the view as drawn through its drawing cache. createBitmap copies the
     * snapshot, which is then written as PNG to the file Utils.getUserFile returns for the prefix.
     * A null cache or a null file skips the write, and IOExceptions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveImageEvent(SaveImageEvent event) {
        try {
            event.getImageView().setDrawingCacheEnabled(true);
            event.getImageView().buildDrawingCache(true);
            if (event.getImageView().getDrawingCache() != null) {
                Bitmap imageBitmap = Bitmap.createBitmap(event.getImageView().getDrawingCache());
                File mFile = Utils.getUserFile(Objects.requireNonNull(getActivity()), event.getPrefix());
                if (mFile != null) {
                    FileOutputStream outputStream = new FileOutputStream(mFile);

                    // Use the compress method on the BitMap object to write image to the OutputStream
                    imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Stores the chosen sign first, so later loads and showHoroscope use it, then shows the
     * loading card. The Observable only serves to start the HoroscopeTask from an io thread; its
     * true result is not used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignSelectedEvent(SignSelectedEvent event) {
        LoveTestApp.setSign(getActivity(), event.getSign());
        showCard(CardState.LOADING);
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HoroscopeTask horoscopeTask = new HoroscopeTask(EventBus.getDefault(), new APIWrapper());
                horoscopeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiDateFormat.format(new Date()),
                        getString(R.string.language_code).toUpperCase(),
                        String.valueOf(event.getSign() + 1));
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers with the default bus for every visible period; onStop removes the
        // registration, so events posted while stopped are not received.
        EventBus.getDefault().register(this);
        // A horoscope answer posted while stopped is lost, so a load still showing is sent again.
        if (reloadOnStart) {
            reloadOnStart = false;
            loadHoroscope();
        }
    }

    @Override
    public void onStop() {
        // Must be computed before the handlers are removed. A load still on screen at this point
        // would lose its answer, so onStart requests it again.
        reloadOnStart = loadingCard != null && loadingCard.getVisibility() == View.VISIBLE;
        EventBus.getDefault().unregister(this);

        handler.removeCallbacksAndMessages(null);

        super.onStop();
    }

    /**
     * Stores the URL in LoveTestApp so onViewCreated and V3_TogetherActivity can reuse it. An
     * empty URL is stored but not loaded, and the loaded flag stays false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTogetherBgEvent(TogetherBgEvent event) {
        if (event.isSuccess()) {
            LoveTestApp.togetherBg = event.getBackgroundUrl();
            if (!LoveTestApp.togetherBg.isEmpty()) {
                Glide.with(getActivity()).load(LoveTestApp.togetherBg).into(togetherBgImage);

                LoveTestApp.togetherBgLoaded = true;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Without this call onCreateOptionsMenu is not invoked for the fragment, and the
        // notification badge never appears.
        setHasOptionsMenu(true);

        // Load the previously known background, if any
        if (!LoveTestApp.togetherBg.isEmpty() && getActivity() != null) {
            Glide.with(getActivity()).load(LoveTestApp.togetherBg).into(togetherBgImage);
        }

        // initialize listeners
        cardsMenuIcon.setOnClickListener(this::openLoveCards);
        lovetestMenuIcon.setOnClickListener(this::openLoveTest);
        gameMenuIcon.setOnClickListener(this::openGame);
        retryButton.setOnClickListener(this::retryLoad);
        // Uses the static openBottomSheet, which needs no fragment instance.
        setSignButton.setOnClickListener(V3_MainFragment::openBottomSheet);
        dailyHoroscopeCard.setOnClickListener(this::openHoroscopeDetail);

        // If this is not null, then we were already opened
        // show cached data.
        if (LoveTestApp.horoscopeModel != null) {
            showHoroscope();
            showCard(CardState.DAILY_HOROSCOPE);
        } else {
            // Else, do the usual stuff
            // load lover horoscope.
            loadHoroscope();
        }
    }

    /**
     * Parses one horoscope object. Any missing key or wrong type throws, is caught and printed,
     * and the method returns null. The text is split on "---" into main, life and money parts. For
     * example, "A --- B --- C" gives "A", "B" and "C", "A --- B" leaves money empty, and text
     * without a separator stays whole with both other parts empty.
     */
    public HoroscopeModel parseDailyHoroscope(JSONObject object) {
        HoroscopeModel horoscope = null;
        try {
            JSONObject jsonDayResume = object.getJSONObject("dayresume");
            String horoscopeText = object.getString("horoscope");
            String lifeHoroscope = "";
            String moneyHoroscope = "";
            if (horoscopeText.contains("---")) {
                String[] horoscopes = horoscopeText.split("---");
                horoscopeText = horoscopes[0].trim();
                lifeHoroscope = (horoscopes.length >= 2) ? horoscopes[1].trim() : "";
                moneyHoroscope = (horoscopes.length >= 3) ? horoscopes[2].trim() : "";
            }

            horoscope = new HoroscopeModel(object.getString("date"),
                    horoscopeText,
                    lifeHoroscope,
                    moneyHoroscope,
                    jsonDayResume.getString("mood"),
                    jsonDayResume.getString("love"),
                    jsonDayResume.getString("money"),
                    jsonDayResume.getString("work"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return horoscope;
    }

    /**
     * Builds the same model as parseDailyHoroscope for each array element and appends it to
     * horoscopes in array order. The try sits inside the loop, so a bad element is skipped while
     * the others are kept.
     */
    public void parseHoroscopes(JSONArray jsonDataArray) {
        for (int i = 0; i < jsonDataArray.length(); i++) {
            try {
                JSONObject horoscopeObject = jsonDataArray.getJSONObject(i);
                JSONObject jsonDayResume = horoscopeObject.getJSONObject("dayresume");
                String horoscopeText = horoscopeObject.getString("horoscope");
                String lifeHoroscope = "";
                String moneyHoroscope = "";
                if (horoscopeText.contains("---")) {
                    String[] horoscopes = horoscopeText.split("---");
                    horoscopeText = horoscopes[0].trim();
                    lifeHoroscope = (horoscopes.length >= 2) ? horoscopes[1].trim() : "";
                    moneyHoroscope = (horoscopes.length >= 3) ? horoscopes[2].trim() : "";
                }
                HoroscopeModel horoscope = new HoroscopeModel(horoscopeObject.getString("date"),
                        horoscopeText,
                        lifeHoroscope,
                        moneyHoroscope,
                        jsonDayResume.getString("mood"),
                        jsonDayResume.getString("love"),
                        jsonDayResume.getString("money"),
                        jsonDayResume.getString("work"));

                horoscopes.add(horoscope);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fails when no entry parsed, so the retry card shows instead of showHoroscope.
        EventBus.getDefault().post(new HoroscopeNotifEvent(!horoscopes.isEmpty()));
    }

    /**
     * The stored sign is the default and a logged-in user's sign overrides it. A result of -1
     * means no sign is known and leads to the set-sign card. Otherwise the request sends today's
     * date, the upper-cased language code (for example, "en" becomes "EN") and the one-based sign.
     */
    public final void loadHoroscope() {
        int currentSign = LoveTestApp.getSign(getActivity());

        if (user != null && user.getSign() != null) {
            currentSign = user.getSign();
        }

        if (currentSign != -1) {
            showCard(CardState.LOADING);

            HoroscopeTask horoscopeTask = new HoroscopeTask(EventBus.getDefault(), new APIWrapper());
            horoscopeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiDateFormat.format(new Date()), getString(R.string.language_code).toUpperCase(), String.valueOf(currentSign + 1));
        } else {
            showCard(CardState.SET_SIGN);
        }
    }

    /**
     * Reads the notification count from the local store on every call; a count of zero hides the
     * badge with GONE so it takes no space.
     */
    public final void updateNotificationBadge() {
        if (notifBadge == null) return;
        // Show the badge only when there are notifications
        if (CRUD.countNotifications(getActivity()) == 0) {
            notifBadge.setVisibility(View.GONE);
        } else {
            notifBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the cached model if there is one, otherwise the first parsed entry, and stores the
     * chosen model as the cache. Later calls and the detail screen therefore keep that entry until
     * onHoroscopeEvent clears the cache.
     */
    public final void showHoroscope() {
        HoroscopeModel horoscopeModel = ((LoveTestApp.horoscopeModel == null) ? horoscopes.get(0) : LoveTestApp.horoscopeModel);
        LoveTestApp.horoscopeModel = horoscopeModel;
        horoscopeText.setText(HtmlCompat.fromHtml(horoscopeModel.getHoroscope(), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // The love rating arrives as a string and is parsed to the number of stars. For example,
        // "3.5" shows three and a half stars.
        loveRating.setRating(Float.parseFloat(horoscopeModel.getLoveRating()));

        int currentSign = LoveTestApp.getSign(getActivity());

        if (user != null && user.getSign() != null) {
            currentSign = user.getSign();
        }

        // The sign icon and name are set only when a sign is known; otherwise they keep their
        // previous content.
        if (currentSign != -1) {
            zodiacSignIcon.setImageResource(Brain.getZodiacImage(currentSign));
            zodiacSignText.setText(Brain.getZodiacText(Objects.requireNonNull(getActivity()), currentSign));
        }

        String[] date;
        try {
            // Reparses the API date and reformats it as day, dash and month abbreviation, then
            // splits it into the two text views. Any parse failure leaves the previous date text
            // unchanged.
            date = shortDateFormat.format(apiDateFormat.parse(horoscopeModel.getDate())).split("-");
            horoscopeDateText.setText(date[0]);
            horoscopeMonthText.setText(date[1]);
        } catch (Exception e) {
            // don't show date.
        }
    }

    /**
     * Hides all four cards with INVISIBLE, which keeps their layout space, before showing the
     * requested one. At most one card is therefore visible after any call.
     */
    public final void showCard(CardState toShow) {
        dailyHoroscopeCard.setVisibility(View.INVISIBLE);
        setSignCard.setVisibility(View.INVISIBLE);
        wrongDataCard.setVisibility(View.INVISIBLE);
        loadingCard.setVisibility(View.INVISIBLE);

        switch (toShow) {
            case DAILY_HOROSCOPE:
                dailyHoroscopeCard.setVisibility(View.VISIBLE);
                break;
            case SET_SIGN:
                setSignCard.setVisibility(View.VISIBLE);
                break;
            case WRONG_DATA:
                wrongDataCard.setVisibility(View.VISIBLE);
                break;
            case LOADING:
                loadingCard.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainAdEvent(MainAdEvent e) {
    }
}
