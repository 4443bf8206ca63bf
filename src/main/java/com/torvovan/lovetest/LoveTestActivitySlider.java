/*
 * Runs the love quiz as a 20-page ViewPager: page 0 collects the two names and pages 1 to 19 each
 * show one question. The activity owns the state the page fragments use: question strings,
 * response arrays and score triples filled by init_questions, and the answers array, where index 0
 * holds the name-based score and index p holds the score picked on page p. The next and done
 * buttons advance only once the current page is answered. showResult then combines the answers and
 * hands the total to LoveTestActivity. In simple mode the flow ends right after the name page.
 */
package com.torvovan.lovetest;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.lovetest.brain.Brain;
import com.torvovan.lovetest.fragments.LoveTestFragment;
import com.torvovan.lovetest.fragments.LoveTestInputFragment;

import java.util.ArrayList;

public class LoveTestActivitySlider extends AppCompatActivity {
    /**
     * Intent extra keys under which showResult passes the two names and the final score.
     */
    public final static String YOURNAME = "yourname";
    public final static String HISNAME = "hisname";
    public final static String RESULT = "result";
    ViewPager pager;
    PagerAdapter pagerAdapter;
    ImageButton nextButton, doneButton;
    private Toolbar toolbar;
    private String[] questions;
    /**
     * One score per pager page, 20 entries. The value 1 marks an unanswered page; this works
     * because no score triple contains 1.
     */
    private int[] answers;
    /**
     * One response array per question, in page order: entry p-1 belongs to page p.
     */
    private ArrayList<String[]> responses;
    /**
     * Three scores per question, in the same order as responses; selection picks one by the tapped
     * view's tag.
     */
    private ArrayList<int[]> scores;
    private String yourName;
    private String hisName;
    /**
     * Follows the pager page as moved by the next button; it indexes answers to check that the
     * page being left was answered.
     */
    private int currentIndex;
    private ViewGroup bannerView;
    /**
     * Whether the pager currently has the light background, so onPageScrolled sets a color only
     * when it has to change.
     */
    boolean backgroundColored=true;
    /**
     * True unless the starting intent says otherwise; in simple mode only the name page is used
     * and the result is the name score alone.
     */
    private boolean simpleTest=true;

    public String getYourName() {
        return yourName;
    }

    public void setYourName(String yourName) {
        this.yourName = yourName;
    }

    public String getHisName() {
        return hisName;
    }

    public void setHisName(String hisName) {
        this.hisName = hisName;
    }

    public String[] getQuestions() {
        return questions;
    }

    public ArrayList<String[]> getResponses() {
        return responses;
    }

    public ArrayList<int[]> getScores() {
        return scores;
    }

    /**
     * Writes straight into answers; pos must be within 0..19 or the array access throws.
     */
    public void setScoresVar(int pos, int val){
        answers[pos]=val;
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it shows the same interstitial as the
     * back key. true is returned for every item, so no item reaches the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wraps the existing default handler so an uncaught exception is first logged by its
        // message and then still passed on, keeping the normal crash handling.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e("Error" + Thread.currentThread().getStackTrace(), String.valueOf(ex.getLocalizedMessage()));
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });

        setContentView(R.layout.activity_lovetest_slider);
        // Without the extra the quiz stays in simple mode.
        if(getIntent().hasExtra("simpleTest")){
            simpleTest=getIntent().getBooleanExtra("simpleTest",true);
        }
        // 19 questions for pages 1..19. responses and scores must exist before init_questions
        // appends to them, and answers is replaced there again by 20 ones.
        questions = new String[19];
        answers = new int[20];
        responses = new ArrayList<String[]>();
        scores = new ArrayList<int[]>();
        yourName =  "";
        hisName = "";
        currentIndex = 0;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bannerView=(ViewGroup) findViewById(R.id.bannerView);


        nextButton = (ImageButton) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the name page both names, set through setYourName and setHisName, must be
                // non-blank after trimming.
                if (pager.getCurrentItem() == 0) {

                    if (yourName.trim().length() >= 1 && hisName.trim().length() >= 1) {
                        // Names are put into the questions before any question page is shown.
                        injectName();
                        // fallback value if Brain fails
                        answers[0] = 20;

                        // Brain's name score replaces the fallback 20, and any exception keeps 20.
                        // In full mode the score is divided by ten so it adds only a small bonus
                        // to the averaged answers; for example, 85 becomes 8 in integer division.
                        try {
                            Brain love = new Brain(yourName, hisName);
                            if (simpleTest) {
                                answers[0] = love.getLove();
                            } else {
                                answers[0] = love.getLove() / 10;
                            }

                        } catch (Exception e) {
                        }

                        // currentIndex becomes 1, matching the first question page.
                        currentIndex++;

                        // Simple mode finishes here with answers[0] as the result. Full mode jumps
                        // to page 1 without animation.
                        if(simpleTest){
                            showResult();
                        }else{
                            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                        }
                    } else {
                        Toast.makeText(LoveTestActivitySlider.this, R.string.toast_valid, Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // Leaving a question page requires its answer to differ from the unanswered
                    // marker 1, which selection overwrites.
                    if (answers[currentIndex] != 1) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        currentIndex++;
                    } else {
                        Toast.makeText(LoveTestActivitySlider.this, R.string.toast_valid, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        doneButton = (ImageButton) findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only page 19 shows the done button, so its answer, the last array entry, must be
                // set.
                if (answers[answers.length - 1] != 1) {

                    showResult();

                } else {
                    Toast.makeText(LoveTestActivitySlider.this, R.string.toast_valid, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Instantiate a ViewPager and a PagerAdapter.
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new SlidePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position 18 with a positive offset means the pager is partway toward the last
                // page. The background turns transparent (color 0) then and goes back to the light
                // color in every other case.
                if (position == 18 && positionOffset > 0) {
                    if (backgroundColored) {
                        pager.setBackgroundColor(0);
                        backgroundColored=false;
                    }
                }else{
                    if(!backgroundColored){
                        pager.setBackgroundColor(LoveTestActivitySlider.this.getResources().getColor(R.color.primary_material_light));
                        backgroundColored=true;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateProgress(position);
                // Page 19 is the last of getCount's 20, where done replaces next.
                if (position == 19) {
                    nextButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                } else if (position < 19) {
                    nextButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The fake drag is not ended here, and ViewPager swallows real touch events while one is
        // in progress. Pages therefore change only through the buttons, which keeps currentIndex
        // in step with the pager.
        pager.beginFakeDrag();
        // Loads all question data and resets every answer to 1. resetProgress then shows the
        // counter for the first page.
        init_questions();
        resetProgress();

        {
            // Ad id 11 is loaded and shown as the banner in bannerView. Id 20 is only preloaded
            // here and is shown as an interstitial in onBackPressed.
            LoveTestApp.getAdsInstance(this).loadAds(this, 11);
            LoveTestApp.getAdsInstance(this).showBanner(this, 11,bannerView);

            LoveTestApp.getAdsInstance(this).loadAds(this, 20);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(pager!=null) {
            // Drops the anonymous listener, which holds a reference to this activity.
            pager.clearOnPageChangeListeners();
        }
    }

    private void resetProgress() {
        updateProgress(0);
    }

    private void updateProgress(int progress) {
        // Simple mode shows 1 of 1 because only the name page counts. Otherwise the counter is the
        // zero-based page plus one; for example, page 4 shows 5.
        if(simpleTest) {
            ((TextView) findViewById(R.id.etat)).setText("" + "1");
            ((TextView) findViewById(R.id.total)).setText("1");
        }else{
            ((TextView) findViewById(R.id.etat)).setText("" + (progress + 1));

        }

    }

    /**
     * Averages answers[1..19] over 19 pages and adds the name score in answers[0]. For example,
     * nineteen answers of 90 and a name score of 8 give 90 + 8 = 98, truncated by intValue. Simple
     * mode sends answers[0] alone. The activity finishes after starting LoveTestActivity, so back
     * does not return to the quiz.
     */
    private void showResult() {
        Double moy=0d;
        for(int i=1;i<answers.length;i++){
            moy=moy+answers[i];
        }
        moy=moy/(answers.length-1);

        moy=moy+answers[0];

        Intent intent=new Intent(LoveTestActivitySlider.this,LoveTestActivity.class);
        if(simpleTest){
            intent.putExtra(RESULT,answers[0]);
        }else{
            intent.putExtra(RESULT,moy.intValue());
        }
        intent.putExtra(YOURNAME,yourName);
        intent.putExtra("simpleTest",simpleTest);
        intent.putExtra(HISNAME, hisName);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Shows the interstitial preloaded in onCreate before the default back handling closes the
        // screen.
        LoveTestApp.getAdsInstance(this).showIntertitial(this,20);
        super.onBackPressed();
    }

    /**
     * Fills question i and responses and scores entry i for page i+1. Each score triple gives the
     * value for the three choices; page 1, for example, yields 90, 50 or 20. The lists are
     * appended to, so this must run once per activity. It ends by marking all 20 pages unanswered.
     */
    public void init_questions() {
        questions[0] = getString(R.string.lovetest_question_0);
        questions[1] = getString(R.string.lovetest_question_1);
        questions[2] = getString(R.string.lovetest_question_2);
        questions[3] = getString(R.string.lovetest_question_3);
        questions[4] = getString(R.string.lovetest_question_4);
        questions[5] = getString(R.string.lovetest_question_5);
        questions[6] = getString(R.string.lovetest_question_6);
        questions[7] = getString(R.string.lovetest_question_7);
        questions[8] = getString(R.string.lovetest_question_8);
        questions[9] = getString(R.string.lovetest_question_9);
        questions[10] = getString(R.string.lovetest_question_10);
        questions[11] = getString(R.string.lovetest_question_11);
        questions[12] = getString(R.string.lovetest_question_12);
        questions[13] = getString(R.string.lovetest_question_13);
        questions[14] = getString(R.string.lovetest_question_14);
        questions[15] = getString(R.string.lovetest_question_15);
        questions[16] = getString(R.string.lovetest_question_16);
        questions[17] = getString(R.string.lovetest_question_17);
        questions[18] = getString(R.string.lovetest_question_18);
        responses.add(getResources().getStringArray(R.array.lovetest_response_0));
        responses.add(getResources().getStringArray(R.array.lovetest_response_1));
        responses.add(getResources().getStringArray(R.array.lovetest_response_2));
        responses.add(getResources().getStringArray(R.array.lovetest_response_3));
        responses.add(getResources().getStringArray(R.array.lovetest_response_4));
        responses.add(getResources().getStringArray(R.array.lovetest_response_5));
        responses.add(getResources().getStringArray(R.array.lovetest_response_6));
        responses.add(getResources().getStringArray(R.array.lovetest_response_7));
        responses.add(getResources().getStringArray(R.array.lovetest_response_8));
        responses.add(getResources().getStringArray(R.array.lovetest_response_9));
        responses.add(getResources().getStringArray(R.array.lovetest_response_10));
        responses.add(getResources().getStringArray(R.array.lovetest_response_11));
        responses.add(getResources().getStringArray(R.array.lovetest_response_12));
        responses.add(getResources().getStringArray(R.array.lovetest_response_13));
        responses.add(getResources().getStringArray(R.array.lovetest_response_14));
        responses.add(getResources().getStringArray(R.array.lovetest_response_15));
        responses.add(getResources().getStringArray(R.array.lovetest_response_16));
        responses.add(getResources().getStringArray(R.array.lovetest_response_17));
        responses.add(getResources().getStringArray(R.array.lovetest_response_18));
        scores.add(new int[]{90, 50, 20});
        scores.add(new int[]{50, 90, 20});
        scores.add(new int[]{90, 50, 20});
        scores.add(new int[]{90, 50, 20});
        scores.add(new int[]{90, 50, 20});
        scores.add(new int[]{0, 50, 90});
        scores.add(new int[]{90, 50, 20});
        scores.add(new int[]{90, 0, 50});
        scores.add(new int[]{90, 50, 20});
        scores.add(new int[]{90, 50, 20});
        scores.add(new int[]{90, 50, 0});
        scores.add(new int[]{90, 50, 20});
        scores.add(new int[]{90, 50, 0});
        scores.add(new int[]{0, 50, 90});
        scores.add(new int[]{90, 50, 0});
        scores.add(new int[]{90, 50, 20});
        scores.add(new int[]{90, 50, 0});
        scores.add(new int[]{90, 70, 20});
        scores.add(new int[]{90, 30, 10});
        answers = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    }

    /**
     * Replaces both "%s" and "s%" in every question with hisName, changing the array in place. A
     * second call finds no placeholders left unless the name itself contains one.
     */
    public void injectName() {
        int i = 0;
        for (String question : questions) {
            questions[i] = questions[i].replace("%s", hisName).replace("s%", hisName);
            i++;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any exception while restoring saved state is swallowed, so the activity continues with
        // the state built in onCreate.
        try {
          super.onRestoreInstanceState(savedInstanceState);
        }catch (Exception ignored){

        }
    }

    /**
     * Expects a response view whose tag is an Integer choice index 0..2. Page p stores scores
     * entry p-1 at that index into answers[p]. For example, tag 1 on page 6 stores 50 from {0, 50,
     * 90}. Calling it on page 0 would index scores at -1.
     */
    public void selection(View v) {
        int type = (int) v.getTag();
        answers[pager.getCurrentItem()] = scores.get(pager.getCurrentItem() - 1)[type];
    }

    /**
     * Builds a new fragment for each requested page: page 0 gets the input fragment with the
     * simpleTest flag, and pages 1 to 19 get a question fragment with its page number under
     * "position". The arguments carry everything a recreated fragment needs.
     */
    class SlidePagerAdapter extends FragmentStatePagerAdapter {

        public SlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            androidx.fragment.app.Fragment instance,instance2;
            instance=new LoveTestFragment();
            instance2=new LoveTestInputFragment();
            Bundle args=new Bundle();
            switch (position) {
                case 0:
                    args.putBoolean("simpleTest",simpleTest);
                    instance2.setArguments(args);
                    return instance2;
                case 1:
                    args.putInt("position", 1);
                    instance.setArguments(args);
                    return instance;
                case 2:
                    args.putInt("position", 2);
                    instance.setArguments(args);
                    return instance;
                case 3:
                    args.putInt("position", 3);
                    instance.setArguments(args);
                    return instance;
                case 4:
                    args.putInt("position", 4);
                    instance.setArguments(args);
                    return instance;
                case 5:
                    args.putInt("position", 5);
                    instance.setArguments(args);
                    return instance;
                case 6:
                    args.putInt("position", 6);
                    instance.setArguments(args);
                    return instance;
                case 7:
                    args.putInt("position", 7);
                    instance.setArguments(args);
                    return instance;
                case 8:
                    args.putInt("position", 8);
                    instance.setArguments(args);
                    return instance;
                case 9:
                    args.putInt("position", 9);
                    instance.setArguments(args);
                    return instance;
                case 10:
                    args.putInt("position", 10);
                    instance.setArguments(args);
                    return instance;
                case 11:
                    args.putInt("position", 11);
                    instance.setArguments(args);
                    return instance;
                case 12:
                    args.putInt("position", 12);
                    instance.setArguments(args);
                    return instance;
                case 13:
                    args.putInt("position", 13);
                    instance.setArguments(args);
                    return instance;
                case 14:
                    args.putInt("position", 14);
                    instance.setArguments(args);
                    return instance;
                case 15:
                    args.putInt("position", 15);
                    instance.setArguments(args);
                    return instance;
                case 16:
                    args.putInt("position", 16);
                    instance.setArguments(args);
                    return instance;
                case 17:
                    args.putInt("position", 17);
                    instance.setArguments(args);
                    return instance;
                case 18:
                    args.putInt("position", 18);
                    instance.setArguments(args);
                    return instance;
                case 19:
                    args.putInt("position", 19);
                    instance.setArguments(args);
                    return instance;
                default:
                    args.putBoolean("simpleTest",simpleTest);
                    instance2.setArguments(args);
                    return instance2;
            }
        }

        @Override
        public int getCount() {
            // Fixed at 20 pages, the name page plus 19 questions, matching the length of answers.
            return 20;
        }
    }

}
