/*
 * Three-page wizard for the zodiac test: page 0 hosts ZodiacInputFragment, and pages 1 and 2 host
 * ZodiacSignFragment with POSITION 1 and 2; the done button on page 2 starts ZodiacActivity. The
 * public setters store the two names and birth dates, forcing each date into 2016 so only day and
 * month count. A Next button guards each advance, while page changes update the title, the buttons
 * and a row of three indicator dots. launchResult turns each stored day and month into a sign id
 * and sign text passed as extras. Banner and interstitial ads are loaded on creation, and an
 * interstitial is tried on back.
 */
package com.torvovan.lovetest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvovan.lovetest.brain.AstrologicalSign;
import com.torvovan.lovetest.brain.Brain;
import com.torvovan.lovetest.fragments.ZodiacInputFragment;
import com.torvovan.lovetest.fragments.ZodiacSignFragment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/***
 * Zodiac App
 */
public class ZodiacActivitySlider extends AppCompatActivity {

    /**
     * Extra keys shared with ZodiacActivity, which reads the sign ids under YOURSIGNE and HISSIGNE
     * and the name strings under the same literal keys as YOURNAME and HISNAME.
     */
    public final static String YOURSIGNE = "your_signe";
    public final static String YOURNAME = "your_name";
    public final static String HISSIGNE = "his_signe";
    public final static String HISNAME = "his_name";
    public final static String RESULT = "result";
    ImageButton nextButton;
    ImageButton doneButton;
    ViewPager pager;
    PagerAdapter pagerAdapter;
    /**
     * True while the pager has its opaque colour, so onPageScrolled changes the background only
     * when the state flips.
     */
    boolean transparentBackground = true;
    /**
     * Both calendars start at the current moment; launchResult takes only their day and month to
     * find the sign.
     */
    private Calendar yourBirthCalendar = Calendar.getInstance(), herBirthCalendar = Calendar.getInstance();
    private Toolbar toolbar;
    private DateFormat dateFormat;
    private String yourName, hisName;
    private Date yourBirthDate, herBirthDate;
    private int pageIndex;
    private ViewGroup bannerContainer;
    LinearLayout circlesLayout;

    public Calendar getYourBirthCalendar() {
        return yourBirthCalendar;
    }

    /**
     * Copies the date and pins the year to 2016; since 2016 is a leap year, a 29 February input
     * keeps its day, and the sign depends only on day and month.
     */
    public void setYourBirthCalendar(Date yourBirthCalendar) {
        this.yourBirthCalendar.setTime(yourBirthCalendar);
        this.yourBirthCalendar.set(Calendar.YEAR, 2016);
    }

    public Calendar getHerBirthCalendar() {
        return herBirthCalendar;
    }

    /**
     * Same rule as for the first person's calendar.
     */
    public void setHerBirthCalendar(Date herBirthCalendar) {
        this.herBirthCalendar.setTime(herBirthCalendar);
        this.herBirthCalendar.set(Calendar.YEAR, 2016);
    }

    public void injectName() {
    }

    public String getYourName() {
        return yourName;
    }

    public void setYourName(String name) {
        this.yourName = name;
    }

    public String getHisName() {
        return hisName;
    }

    public void setHisName(String name) {
        this.hisName = name;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // Unlike ZodiacActivity, items other than home return false, so the framework goes on
        // handling them.
        if (id != android.R.id.home) return false;
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zodiac_slider);
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        yourName = "";
        hisName = "";
        pageIndex = 0;
        // Pins the year at start as well, matching the setters.
        yourBirthCalendar.set(Calendar.YEAR, 2016);
        yourBirthDate = yourBirthCalendar.getTime();
        herBirthCalendar.set(Calendar.YEAR, 2016);
        herBirthDate = yourBirthCalendar.getTime();

        // Logs the error, then hands it on to the previously installed default handler, adding one
        // wrapper per onCreate.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    Log.e("Error" + Thread.currentThread().getStackTrace(), e.getLocalizedMessage());
                } finally {
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(thread, e);
                    }
                }
            }
        });

        bannerContainer = (ViewGroup) findViewById(R.id.bannerView);
        // Id 13 is loaded and attached as a banner to bannerView; id 26 is loaded for the
        // interstitial that back shows.
        LoveTestApp.getAdsInstance(this).loadAds(this, 13);
        LoveTestApp.getAdsInstance(this).showBanner(this, 13, bannerContainer);
        LoveTestApp.getAdsInstance(this).loadAds(this, 26);

        // Init toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nextButton = (ImageButton) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Page 0 advances without animation only when both names have at least two
                // characters after trimming, so " a " fails and "Al" passes; page 1 advances with
                // animation when a first birth date exists. On page 2 this button is hidden.
                if (pager.getCurrentItem() == 0) {
                    if (yourName.trim().length() >= 2 && hisName.trim().length() >= 2) {

                        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                        injectName();
                        pageIndex++;
                    } else {
                        Toast.makeText(ZodiacActivitySlider.this, R.string.toast_valid, Toast.LENGTH_SHORT).show();
                    }
                } else if (pager.getCurrentItem() == 1) {
                    if (yourBirthDate != null) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                    } else {
                        Toast.makeText(ZodiacActivitySlider.this, R.string.toast_valid, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        doneButton = (ImageButton) findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchResult();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        // The click listeners above read pager only when clicked, so assigning it here still comes
        // before any use.
        pagerAdapter = new ZodiacPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                highlightCircle(position);
                getSupportActionBar().setSubtitle(R.string.birth_date);
                if (position == 1) {
                    setTitle(yourName);
                } else {
                    setTitle(hisName);
                }

                // Show done button only on last slide. Show next button on all others
                if (position == 2) {
                    nextButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                } else if (position < 2) {
                    nextButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The background turns transparent only while scrolling from page 1 toward page 2
                // and goes back to the light colour everywhere else.
                if (position == 1 && positionOffset > 0) {
                    if (transparentBackground) {
                        pager.setBackgroundColor(Color.TRANSPARENT);
                        transparentBackground = false;
                    }
                } else {
                    if (!transparentBackground) {
                        pager.setBackgroundColor(getResources().getColor(R.color.primary_material_light));
                        transparentBackground = true;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        // A fake drag left open makes ViewPager ignore real swipe gestures, so pages change only
        // through the Next button's setCurrentItem calls.
        pager.beginFakeDrag();
        createCircles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pager != null) {
            // Releases the page-change listener, which holds a reference to this activity.
            pager.clearOnPageChangeListeners();
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
        }
    }

    /**
     * getItem builds a fresh fragment on each call; FragmentStatePagerAdapter may destroy pages
     * out of view and call getItem again, so page state has to live in the fragments' saved state
     * or in this activity.
     */
    class ZodiacPagerAdapter extends FragmentStatePagerAdapter {
        public ZodiacPagerAdapter(FragmentManager fm) {        //constructeur
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;    //Nombre de rubrique
        }

        @Override
        public Fragment getItem(int position) {    //mise en place des fragments
            // A sign fragment is created for every position but returned only for 1 and 2, where
            // POSITION tells it which person it serves; any other position gets the input
            // fragment.
            ZodiacSignFragment instance = new ZodiacSignFragment();
            Bundle arguments = new Bundle();
            switch (position) {
                case 0: // inputFragment
                    return new ZodiacInputFragment();
                case 1: // your Zodiac
                    arguments.putInt(ZodiacSignFragment.POSITION, 1);
                    instance.setArguments(arguments);
                    return instance;
                case 2: // his Zodiac
                    arguments.putInt(ZodiacSignFragment.POSITION, 2);
                    instance.setArguments(arguments);
                    return instance;
                default:

            }
            return new ZodiacInputFragment();
        }
    }

    /**
     * index must fall within the zodiac_signs array, or ArrayIndexOutOfBoundsException is thrown.
     */
    public String get_zodiac_sign(int index) {
        return getResources().getStringArray(R.array.zodiac_signs)[index];
    }

    public void selection(View view) {
        int position = (Integer) view.getTag();
    }

    /**
     * Adds one dot per page, three to match getCount; padding is 2 dp converted with rounding, so
     * density 2.0 gives (int) 4.5 = 4 px and density 3.0 gives 6 px on each side.
     */
    private void createCircles() {
        circlesLayout = (LinearLayout) findViewById(R.id.circles);
        float scale = getResources().getDisplayMetrics().density;
        int padding = (int) (2 * scale + 0.5f);

        for (int i = 0; i < 3; i++) {
            ImageView circle = new ImageView(this);
            circle.setImageResource(R.drawable.ic_swipe_indicator_white_18dp);
            circle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            circle.setAdjustViewBounds(true);
            circle.setPadding(padding, 0, padding, 0);
            circlesLayout.addView(circle);
        }
        highlightCircle(0);
    }

    private void highlightCircle(int position) {
        // Positions of 3 and above are ignored; the selected dot gets the circle_shadow tint and
        // the others a transparent filter, so one dot is tinted at a time.
        if (position < 3) {
            for (int i = 0; i < 3; i++) {
                ImageView circle = (ImageView) circlesLayout.getChildAt(i);
                if (i == position) {
                    circle.setColorFilter(getResources().getColor(R.color.circle_shadow));
                } else {
                    circle.setColorFilter(getResources().getColor(android.R.color.transparent));
                }
            }
        }
    }


    /**
     * Calendar months start at 0, so MONTH is shifted by one and 21 March yields getSign(21, 3).
     * The name extras carry each sign's text, not the typed names, and the slider finishes after
     * the fade, so back from the result does not return here.
     */
    private void launchResult() {

        Intent zodiacResultIntent = new Intent(ZodiacActivitySlider.this, ZodiacActivity.class);
        zodiacResultIntent.putExtra(YOURNAME, Brain.getZodiacText(this, AstrologicalSign.getSign(getYourBirthCalendar().get(Calendar.DAY_OF_MONTH), getYourBirthCalendar().get(Calendar.MONTH) + 1)));
        zodiacResultIntent.putExtra(YOURSIGNE, AstrologicalSign.getSign(yourBirthCalendar.get(Calendar.DAY_OF_MONTH), yourBirthCalendar.get(Calendar.MONTH) + 1));
        zodiacResultIntent.putExtra(HISNAME, Brain.getZodiacText(this, AstrologicalSign.getSign(getHerBirthCalendar().get(Calendar.DAY_OF_MONTH), getHerBirthCalendar().get(Calendar.MONTH) + 1)));
        zodiacResultIntent.putExtra(HISSIGNE, AstrologicalSign.getSign(herBirthCalendar.get(Calendar.DAY_OF_MONTH), herBirthCalendar.get(Calendar.MONTH) + 1));
        startActivity(zodiacResultIntent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Any exception from showing interstitial 26 is ignored, so back navigation still goes
        // ahead.
        try {
            LoveTestApp.getAdsInstance(this).showIntertitial(this, 26);
        } catch (Exception e) {
        }
        super.onBackPressed();
    }
}
