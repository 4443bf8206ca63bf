/*
 * Shows one day's horoscope for the user's zodiac sign: a general text, optional couple and single
 * sections, four ratings, the sign picture, name and date range, and a horizontal list of
 * compatible signs. onCreate takes the horoscope from the launching intent, picks the sign from
 * saved settings or the User, binds the views and calls showHoroscope, which ends by rebuilding
 * the compatibility list. Compatibility ids come from the CRUD store; when none are stored, a
 * SignsTask fetches them and its SignsEvent reaches onSignsEvent on the main thread through
 * EventBus. A DailyHoroscopeEvent replaces the horoscope and redraws everything. Ads are set up
 * after MobileAds initializes on a push launch, or loaded directly for non-premium users
 * otherwise.
 */
package com.torvovan.lovetest;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.torvovan.lovetest.adapter.CompatibilityAdapter;
import com.torvovan.lovetest.api.SignsTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.AdInitializedEvent;
import com.torvovan.lovetest.api.events.DailyHoroscopeEvent;
import com.torvovan.lovetest.api.events.SignsEvent;
import com.torvovan.lovetest.brain.AstrologicalSign;
import com.torvovan.lovetest.brain.Brain;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.fragments.HoroscopeSlideFragment;
import com.torvovan.lovetest.model.HoroscopeModel;
import com.torvovan.lovetest.model.SignModel;
import com.torvovan.lovetest.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class HoroscopeDetailActivity extends AppCompatActivity {
    public Toolbar toolbar;

    /**
     * Null until set from the intent or a DailyHoroscopeEvent; showHoroscope and setupToolbar skip
     * the horoscope-specific parts while it is null.
     */
    public HoroscopeModel horoscope;
    /**
     * Sign ids as strings; each is parsed with Integer.parseInt and used as an index into
     * LoveTestApp.zodiacSigns.
     */
    public String[] compatibilities;

    public ViewGroup bannerView;
    public RecyclerView compatibilityList;

    public ImageView zodiacImage;
    public TextView zodiacText;
    public TextView zodiacDateRange;
    public TextView horoscopeText;
    public TextView coupleHoroscopeText;
    public TextView singleHoroscopeText;

    public RatingBar loveRating;
    public RatingBar moneyRating;
    public RatingBar workRating;
    public RatingBar moodRating;

    public CompatibilityAdapter compatibilityAdapter;

    /**
     * Slash-separated day, month, four-digit year; Locale.US keeps both parsing and the fallback
     * date written in initCompatibilities in Western digits whatever the device locale.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    /**
     * Default locale with an abbreviated month name, used only for the toolbar title.
     */
    public SimpleDateFormat longDateFormat = new SimpleDateFormat("dd MMM yyyy");

    /**
     * -1 means no sign is known; onCreate closes the activity in that case before the layout is
     * inflated.
     */
    public int sign = -1;

    /*
  Display the horoscope, the sign details and its compatibilities.
   */
    public final void showHoroscope() {
        // Everything inside needs the horoscope; the sign header and compatibility list below are
        // drawn even when it is null.
        if (horoscope != null) {
            horoscopeText.setText(horoscope.getHoroscope());
            // Each optional section hides or shows both its text and its label, and the else
            // branch sets them visible again because the same views are reused when a
            // DailyHoroscopeEvent redraws.
            if (horoscope.getCoupleHoroscope().isEmpty()) {
                coupleHoroscopeText.setVisibility(View.GONE);
                findViewById(R.id.tv_horoscope_couple_label).setVisibility(View.GONE);
            } else {
                coupleHoroscopeText.setText(horoscope.getCoupleHoroscope());
                coupleHoroscopeText.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_horoscope_couple_label).setVisibility(View.VISIBLE);
            }

            if (horoscope.getSingleHoroscope().isEmpty()) {
                singleHoroscopeText.setVisibility(View.GONE);
                findViewById(R.id.tv_horoscope_single_label).setVisibility(View.GONE);
            } else {
                singleHoroscopeText.setText(horoscope.getSingleHoroscope());
                singleHoroscopeText.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_horoscope_single_label).setVisibility(View.VISIBLE);
            }

            // Ratings are held as strings; Float.valueOf throws NumberFormatException if one is
            // not numeric text.
            loveRating.setRating(Float.valueOf(horoscope.getLoveRating()));
            workRating.setRating(Float.valueOf(horoscope.getWorkRating()));
            moneyRating.setRating(Float.valueOf(horoscope.getMoneyRating()));
            moodRating.setRating(Float.valueOf(horoscope.getMoodRating()));
        }

        zodiacImage.setImageResource(Brain.getZodiacImage(this.sign));
        zodiacText.setText(Brain.getZodiacText(this, this.sign));
        zodiacDateRange.setText(AstrologicalSign.getRange(this.sign));

        // Rebuilt on every call so the list follows the current compatibilities array and
        // horoscope date.
        initCompatibilities();
    }

    public final void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Stays empty when there is no horoscope or its date fails to parse.
        String date = "";
        try {
            if (horoscope != null) date = longDateFormat.format(dateFormat.parse(this.horoscope.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The single # is replaced by the formatted date, so with an empty date the title is the
        // label followed by a comma and a space.
        setTitle(getString(R.string.horoscope) + ", #".replace("#", date));
    }

    public void initCompatibilities() {
        // A null compatibilities array gives an empty list of names, and the adapter still
        // receives the null array alongside it.
        List<String> compData = new ArrayList<>();

        if (compatibilities != null) {
            for (String id : compatibilities) {
                compData.add(LoveTestApp.zodiacSigns[Integer.parseInt(id)]);
            }
        }

        // The adapter gets the horoscope's date, or today's date in the same slash format when
        // there is no horoscope.
        this.compatibilityAdapter = new CompatibilityAdapter(this, compData, compatibilities, horoscope != null ? this.horoscope.getDate() : dateFormat.format(new Date()));
        // A new layout manager and adapter replace the old ones on each call, which is how
        // showHoroscope and parseSigns refresh the list.
        compatibilityList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        compatibilityList.setAdapter(compatibilityAdapter);
    }

    /*
     Parse the sign list from the Json response, then reload the compatibilities of the current sign.
     */
    public void parseSigns(JSONArray signs) {
        List<SignModel> models = new ArrayList<>();

        // A malformed entry is logged and skipped so the other signs still load; because
        // models.add comes last, a sign whose compatibility array fails partway is dropped whole.
        for (int i = 0; i < signs.length(); i++) {
            try {
                JSONObject object = signs.getJSONObject(i);
                SignModel model = new SignModel(object.getString("id"), object.getString("label"));

                JSONArray array = object.getJSONArray("compatibilities");
                for (int j = 0; j < array.length(); j++) {
                    model.addCompatibility(array.getJSONObject(j).getString("id"));
                }
                models.add(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Saving first and then reading back for this.sign makes the list come from the same store
        // that onCreate and onDailyHoroscopeEvent read.
        CRUD.saveSigns(this, new ArrayList<>(models));
        compatibilities = CRUD.getCompatibilities(this, this.sign);

        initCompatibilities();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the stored horoscope-push value once this screen opens, writing only when it is
        // not already empty.
        if (!LoveTestApp.getHoroscopePush(this).isEmpty()) LoveTestApp.setHoroscopePush(this, "");

        if (getIntent().getExtras() != null) {
            horoscope = (HoroscopeModel) getIntent().getExtras().getSerializable(HoroscopeSlideFragment.EXTRA);
            // Called with null only to learn whether any signs are stored; a null result starts
            // the background download, whose result arrives in onSignsEvent.
            compatibilities = CRUD.getCompatibilities(this, null);
            if (compatibilities == null) new SignsTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // finish() only marks the activity to close and onCreate keeps running, so the code
            // below can still run with a null horoscope, which showHoroscope and setupToolbar
            // tolerate.
            if (horoscope == null) finish();
        } else finish();

        // The saved setting is the default, and a sign on the User overrides it.
        sign = LoveTestApp.getSign(this);
        if (User.getInstance() != null && User.getInstance().getSign() != null) sign = User.getInstance().getSign();
        // The cached list above only tells whether signs are stored; show this sign's own.
        if (compatibilities != null) compatibilities = CRUD.getCompatibilities(this, sign);
        // Returning here means the layout is never inflated, so no later line touches the unbound
        // view fields.
        if (sign == -1) {
            Utils.makeToast(this, getString(R.string.horoscope_sign_not_set));
            finish();
            return;
        }

        setContentView(R.layout.v3_fragment_horoscope);
        this.setupToolbar();

        bannerView = findViewById(R.id.bannerView);
        compatibilityList = findViewById(R.id.lv_compatibility);

        zodiacImage = findViewById(R.id.iv_zodiac_sign);
        zodiacText = findViewById(R.id.tv_zodiac_sign);
        zodiacDateRange = findViewById(R.id.tv_zodiac_sign_daterange);

        horoscopeText = findViewById(R.id.tv_horoscope);
        coupleHoroscopeText = findViewById(R.id.tv_horoscope_couple);
        singleHoroscopeText = findViewById(R.id.tv_horoscope_single);
        loveRating = findViewById(R.id.rb_love);
        moneyRating = findViewById(R.id.rb_money);
        workRating = findViewById(R.id.rb_work);
        moodRating = findViewById(R.id.rb_mood);

        // Needs every view field above to be bound, since showHoroscope writes to them directly.
        showHoroscope();
        // After a push launch, banner loading waits for the AdInitializedEvent posted once
        // MobileAds finishes; the flag is cleared so later openings take the direct path.
        if (LoveTestApp.isLaunchedFromPush) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                    LoveTestApp.getEventBus().post(new AdInitializedEvent(true));
                }
            });
            LoveTestApp.isLaunchedFromPush = false;
        } else if (LoveTestApp.premiumUser == -1) {
            // Only premiumUser == -1 loads ads; loadAds runs before showBanner with the same
            // placement value.
            LoveTestApp.getAdsInstance(this).loadAds(this, 13);
            LoveTestApp.getAdsInstance(this).showBanner(this, 13, bannerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is active only while the screen
        // is in the foreground.
        Utils.registerReceiver(this);
    }

    @Override
    public void onPause() {
        Utils.unregisterReceiver(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LoveTestApp.getAdsInstance(this).onDestroy(bannerView);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the activity is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdInitializedEvent(AdInitializedEvent event) {
        if (event.isInitialized()) {
            try {
                // Any RuntimeException from building this WebView is ignored so that the ad setup
                // below still runs.
                new WebView(this);
            } catch (RuntimeException e) {
            }
            LoveTestApp.getAdsInstance(HoroscopeDetailActivity.this).setup();

            // Same premium check as onCreate, so premium users get the ad setup but no banner.
            if (LoveTestApp.premiumUser == -1) {
                LoveTestApp.getAdsInstance(this).loadAds(this, 13);
                LoveTestApp.getAdsInstance(this).showBanner(this, 13, bannerView);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignsEvent(SignsEvent event) {
        // A failed download is ignored and the list stays as last drawn.
        if (event.isSuccess()) parseSigns(event.getData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDailyHoroscopeEvent(DailyHoroscopeEvent event) {
        if (event.isSuccess()) {
            // Reread before the redraw because showHoroscope ends by rebuilding the list from this
            // field.
            compatibilities = CRUD.getCompatibilities(this, this.sign);
            // A parse failure gives null, which showHoroscope treats as having no horoscope.
            horoscope = parseDailyHoroscope(event.getData());
            showHoroscope();
        }
    }

    public void setSign(int sign) {
        // Only updates the field; nothing is redrawn until showHoroscope runs again.
        this.sign = sign;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home acts as a back press, and the event still goes on to the superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects "date", "horoscope" and a "dayresume" object holding "mood", "love", "money" and
     * "work"; any missing field is caught, logged and null is returned.
     */
    public HoroscopeModel parseDailyHoroscope(JSONObject horoscopeObject) {

        HoroscopeModel model = null;
        try {

            JSONObject dailyResume = horoscopeObject.getJSONObject("dayresume");
            String horoscopeText = horoscopeObject.getString("horoscope");
            String horoscope, coupleHoroscope, singleHoroscope;
            horoscope = horoscopeText;
            coupleHoroscope = "";
            singleHoroscope = "";
            // The text may hold sections split by "---": general, couple, single. For "A --- B"
            // the parts become "A" and "B", leaving single empty; parts after the third are
            // ignored.
            if (horoscopeText.contains("---")) {
                String[] temp = horoscopeText.split("---");
                horoscope = temp[0].trim();
                if (temp.length >= 2) coupleHoroscope = temp[1].trim();
                if (temp.length >= 3) singleHoroscope = temp[2].trim();
            }
            model = new HoroscopeModel(horoscopeObject.getString("date"), horoscope, coupleHoroscope, singleHoroscope,
                    dailyResume.getString("mood"),
                    dailyResume.getString("love"),
                    dailyResume.getString("money"),
                    dailyResume.getString("work"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

}
