/*
 * Runs the turns of a two-player truth-or-dare round, drawing each question from the head of the
 * shared truth or dare list in LoveTestApp and removing it. LoveTestApp.gameType picks the list
 * and LoveTestApp.gamePlayerTurn picks both the player name shown and the slot in completedTurns.
 * Each new question restarts a ten-second countdown, and the two buttons are enabled only when
 * that countdown finishes. Completing a question hands the turn to the other player with a freshly
 * randomised type. The activity returns RESULT_OK once both players have completed, or earlier if
 * a list runs out.
 */
package com.torvovan.lovetest.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.model.GameQuestionModel;
import com.torvovan.lovetest.ui.dialog.LoadingDialog;
import com.torvovan.lovetest.utils.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This activity is responsible for the Truth & Dare game. In this activity you can play the game for couples
 *
 *
 */
public class V3_PlayGameActivity extends AppCompatActivity {

    // duration of one turn in milliseconds
    private static final int MAXIMUM_GAMETIME = 10000;

    /**
     * Used both as the tick interval and as the divisor that turns the remaining milliseconds into
     * whole seconds.
     */
    private static final int ONE_SECOND = 1000;

    // this flag is used to give some turns to the ads
    public int adCounter = 1;

    // neither player has completed a turn yet
    public int[] completedTurns = {-1, -1};

    /**
     * The question on screen, taken from the head of a shared list; it stays null until
     * loadNextGame finds a non-empty list.
     */
    public GameQuestionModel currentQuestion;

    public Handler handler = new Handler();

    public MaterialToolbar toolbar;

    public ProgressBar progressBar;

    public LoadingDialog loadingDialog;

    public AppCompatTextView gameTypeText;
    public AppCompatTextView playerText;
    public AppCompatTextView questionText;
    public AppCompatTextView timerText;

    public AppCompatButton forfeitButton;
    public AppCompatButton completedButton;

    /**
     * Restarted on every new question; its onFinish is the only place in this class that enables
     * the buttons again.
     */
    public CountDownTimer timer;

    // parameters sent with the tracked events
    public Map<String, String> eventParams = new HashMap<>();

    /**
     * Index 0 holds "yourname" and index 1 holds "hisname", so LoveTestApp.gamePlayerTurn (0 or 1)
     * selects the current player.
     */
    public ArrayList<String> playerNames = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v3_activity_play_game);

        eventParams.put(EventTracker.LOCALE, getString(R.string.language_code));

        if (getIntent().getExtras() == null
                || !getIntent().hasExtra("yourname")
                || !getIntent().hasExtra("hisname")) {

            finish();
        }

        playerNames.add(getIntent().getStringExtra("yourname"));
        playerNames.add(getIntent().getStringExtra("hisname"));

        toolbar = findViewById(R.id.toolbar);

        progressBar = findViewById(R.id.progress_bar);

        gameTypeText = findViewById(R.id.game_type);
        playerText = findViewById(R.id.player);
        questionText = findViewById(R.id.question);
        timerText = findViewById(R.id.timer);

        forfeitButton = findViewById(R.id.forfeit);
        completedButton = findViewById(R.id.completed);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // checks the gameMode and set the title of the activity
        String modeTitle;

        // Any gameMode other than 2, 3 or 4 leaves the subtitle empty.
        switch (LoveTestApp.gameMode) {
            case 2:
                modeTitle = getString(R.string.mode_flirt);

                break;

            case 3:
                modeTitle = getString(R.string.mode_couple);

                break;

            case 4:
                modeTitle = getString(R.string.mode_extreme);

                break;

            default:
                modeTitle = "";
        }

        setTitle(getString(R.string.truth_dare));
        getSupportActionBar().setSubtitle(modeTitle);

        forfeitButton.setOnClickListener(this::onForfeitClick);
        completedButton.setOnClickListener(this::onCompletedClick);

        timer = new CountDownTimer(MAXIMUM_GAMETIME, ONE_SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, e.g. 7400 ms left gives 7 shown and a progress of
                // max minus 7.
                int seconds = (int) (millisUntilFinished / ONE_SECOND);

                getProgressBar(V3_PlayGameActivity.this).setProgress(getProgressBar(V3_PlayGameActivity.this).getMax() - seconds);
                getTimerText(V3_PlayGameActivity.this).setText("" + seconds);
            }

            @Override
            public void onFinish() {
                // When time runs out the bar is reset and the buttons unlock, so a player can only
                // forfeit or complete after the full countdown.
                getProgressBar(V3_PlayGameActivity.this).setProgress(0);

                enableButtons(true);
            }
        }.start();

        if (LoveTestApp.truthList.isEmpty() || LoveTestApp.dareList.isEmpty()) {
            finish();
        }

        // The first question comes from whichever list the current LoveTestApp.gameType selects;
        // the player is not switched here.
        loadNextGame();

        Random r = new Random();
        // nextInt(8) yields 0 to 7, and only 2 and 5 satisfy adCounter % 3 == 2, so ads run for 2
        // of the 8 possible values. The same test gates showing the ad at the end of the round.
        this.adCounter = r.nextInt(8);

        if (LoveTestApp.premiumUser == -1) {
            // not a premium user: preload an interstitial ad
            if (this.adCounter % 3 == 2) {
                // Preloads under id 22, the same id that onCompletedClick passes when it shows the
                // interstitial.
                LoveTestApp.getAdsInstance(this).loadAds(this, 22);
            }
        }

        eventParams.put(EventTracker.GAME_STATE, String.valueOf(EventTracker.EVENT_TYPE.GAME_START));
        EventTracker.track(this, EventTracker.GAME_STATE, eventParams);
    }

    // forfeit button click
    // disables the buttons and loads the next game
    private void onForfeitClick(View view) {
        // The question is recorded as played before the next one is drawn. completedTurns is left
        // unchanged, so the same player gets another question of the same type.
        LoveTestApp.addPlayedIds(String.valueOf(currentQuestion.getId()));

        eventParams.put(EventTracker.GAME_STATE, String.valueOf(EventTracker.EVENT_TYPE.GAME_FORFEIT));
        EventTracker.track(this, EventTracker.GAME_STATE, eventParams);

        enableButtons(false);
        loadNextGame();
    }

    // completed click marks the current player's turn as completed.
    // When both players are done the round ends, otherwise
    // the other player gets the next question
    private void onCompletedClick(View view) {
        LoveTestApp.addPlayedIds(String.valueOf(currentQuestion.getId()));

        eventParams.put(EventTracker.GAME_STATE, String.valueOf(EventTracker.EVENT_TYPE.GAME_COMPLETED));
        EventTracker.track(this, EventTracker.GAME_STATE, eventParams);

        // Marks the slot of whoever is playing; repeated completions by one player only set the
        // same slot to 1 again.
        completedTurns[LoveTestApp.gamePlayerTurn] = 1;

        // The round ends only after both slots hold 1, meaning each player has completed at least
        // one question.
        if (completedTurns[0] == 1 && completedTurns[1] == 1) {
            // both players completed their turn: the round is over
            eventParams.put(EventTracker.GAME_STATE, String.valueOf(EventTracker.EVENT_TYPE.GAME_ROUND));
            EventTracker.track(this, EventTracker.GAME_STATE, eventParams);

            if (LoveTestApp.premiumUser == -1) {
                // not a premium user: show the preloaded interstitial ad
                if (this.adCounter % 3 == 2) {
                    LoveTestApp.getAdsInstance(this).showIntertitial(this, 22, false);
                }
            }

            backToSpinActivity();
        } else {
            // Buttons stay locked until the restarted countdown finishes.
            enableButtons(false);
            changeGamePlayer();
        }
    }

    /**
     * This method sends back to spin activity
     */
    public void backToSpinActivity() {
        setResult(RESULT_OK);

        finish();

        // fade out on exit
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * Changes current player.
     */
    public void changeGamePlayer() {
        // Flips 0 and 1. Any other stored value becomes 0.
        LoveTestApp.gamePlayerTurn = (LoveTestApp.gamePlayerTurn == 0) ? 1 : 0;

        // The type must change before loadNextGame, because loadNextGame reads
        // LoveTestApp.gameType to choose the list.
        changeGameType();
        loadNextGame();

        timer.cancel();
        timer.start();
    }

    public void changeGameType() {
        Random r = new Random();

        // randomise 1 or 2 which maps the truth list and dare list
        LoveTestApp.gameType = r.nextInt(2) + 1;
    }

    /**
     *  Enables or disable the buttons
     *  @param flag boolean
     */
    public void enableButtons(boolean flag) {
        forfeitButton.setEnabled(flag);
        completedButton.setEnabled(flag);
    }

    /**
     * Initializes the views
     */
    public void initViews() {
        if (playerNames == null || playerNames.isEmpty()) {
            finish();
            return;
        }

        // A missing question, for example after an empty list, ends the screen rather than showing
        // stale text.
        if (currentQuestion == null || currentQuestion.getQuestion() == null) {
            backToSpinActivity();
            return;
        }

        playerText.setText(playerNames.get(LoveTestApp.gamePlayerTurn));
        // The question text may contain HTML, which is rendered with legacy parsing.
        questionText.setText(HtmlCompat.fromHtml(currentQuestion.getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Type 1 is shown as truth in grey; any other type is shown as dare in the primary colour.
        if (currentQuestion.getType() == 1) {
            gameTypeText.setText(R.string.truth);
            gameTypeText.setTextColor(ContextCompat.getColor(this, R.color.grey_20));
        } else {
            gameTypeText.setText(R.string.dare);
            gameTypeText.setTextColor(ContextCompat.getColor(this, R.color.myPrimaryColor));
        }
    }

    /**
     * Loads the next game.
     */
    public void loadNextGame() {
        // Each question is removed as it is taken, so within this session a question is never
        // drawn twice from the shared list. An empty list returns to the spin screen.
        if (LoveTestApp.gameType == 1) {
            // no truth question left: back to the spin screen
            if (LoveTestApp.truthList.size() == 0) {
                backToSpinActivity();
            } else {
                currentQuestion = LoveTestApp.truthList.get(0);
                LoveTestApp.truthList.remove(0);
            }
        } else {
            // no dare question left: back to the spin screen
            if (LoveTestApp.dareList.size() == 0) {
                backToSpinActivity();
            } else {
                currentQuestion = LoveTestApp.dareList.get(0);
                LoveTestApp.dareList.remove(0);
            }
        }

        // Every loaded question gets a full new countdown. initViews then either shows it or
        // leaves the screen when no question is set.
        timer.cancel();
        timer.start();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        getMenuInflater().inflate(R.menu.share, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (@NonNull MenuItem item)
    {
        switch (item.getItemId ()) {
            case android.R.id.home:
                // Leaving with the home button reports RESULT_CANCELED, unlike the RESULT_OK a
                // finished round reports.
                setResult(RESULT_CANCELED);
                finish ();
                break;

            case R.id.action_share:
                // Sharing is only for premium users; others are sent to the subscription screen.
                // The shared text is "<type label>: <raw question text>".
                if (LoveTestApp.premiumUser == -1) {
                    Intent intent = new Intent(this, V3_SubscriptionActivity.class);
                    startActivity(intent);
                } else {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, gameTypeText.getText().toString() + ": " + currentQuestion.getQuestion());
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.couple_game));
                    sendIntent.setType("text/plain");

                    startActivity(Intent.createChooser(sendIntent, getString(R.string.couple_game)));
                }

                break;
        }

        return super.onOptionsItemSelected (item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Error events reach this activity only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Drops any pending callbacks on the handler before the activity stops.
        handler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops ticks from touching views after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(ErrorEvent errorEvent) {
        // Shows the error message as a toast and closes the loading dialog if it is open.
        Utils.makeToast(this, errorEvent.getMessage());

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Static accessors that let the anonymous timer read this activity's views.
     */
    public static ProgressBar getProgressBar(V3_PlayGameActivity activity) {
        return activity.progressBar;
    }

    public static AppCompatTextView getTimerText(V3_PlayGameActivity activity) {
        return activity.timerText;
    }
}
