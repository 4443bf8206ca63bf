/*
 * Runs a 19-question love quiz inside one activity that hosts two navigation destinations, a
 * name-input screen and a question screen. Names arrive as SetYourNameEvent and SetHisNameEvent,
 * and answers arrive as QuizzResponseEvent, all through EventBus. The done button checks the
 * names, then sends each question that is still unanswered to the quiz screen as an
 * InitQuizzEvent. The shared `scores` array links the two sides: a slot holds 1 until its question
 * is answered, and once no slot holds 1 the scores are averaged and LoveTestResultActivity opens.
 * Users for whom `LoveTestApp.premiumUser` is -1 also get a banner, a delayed ad preload and an
 * interstitial that gates the back action.
 */
package com.torvovan.lovetest.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.events.InitQuizzEvent;
import com.torvovan.lovetest.api.events.QuizzResponseEvent;
import com.torvovan.lovetest.api.events.SetHisNameEvent;
import com.torvovan.lovetest.api.events.SetYourNameEvent;
import com.torvovan.lovetest.model.QuizzModel;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuizzLoveTestActivity extends AppCompatActivity {
  public ViewGroup bannerView;
  public ImageButton doneButton;
  public String hisName;
  public NavController navController;
  public ArrayList<QuizzModel> questions = new ArrayList<>();
  public Handler handler = new Handler();
  private Runnable adTask;
  public int[] scores;
  public String yourName;
  public Toolbar toolbar;
  
  /**
   * Adds every slot of `scores` and divides by the slot count, so 19 answers of 90 give 90.0. The
   * average goes to the result activity as a Double extra, together with both names and a fixed
   * `lovetest` value of 3. The click handler calls this only after `getCurrentIndex` returns -1,
   * so no slot still holds the 1 marker. The activity then finishes, so going back from the
   * results does not return to the quiz.
   */
  public final void showResults() {
    int i = 0;
    Double total = Double.valueOf(0.0d);
    while (true) {
      int[] currentScores = this.scores;
      if (i < currentScores.length) {
        total = Double.valueOf(total.doubleValue() + ((double) currentScores[i]));
        i++;
      } else {
        Double average = Double.valueOf(total.doubleValue() / ((double) this.scores.length));
        Intent intent = new Intent(this, LoveTestResultActivity.class);
        intent.putExtra("yourname", this.yourName);
        intent.putExtra("hisname", this.hisName);
        intent.putExtra("lovetest", 3);
        intent.putExtra("quiz_result", average);
        startActivity(intent);
        finish();
        return;
      }
    }
  }
  
  /**
   * Scans from the front and returns the first slot still holding 1, or -1 when all are answered.
   * For example, {90, 50, 1, 1, ...} gives 2. None of the score tables in `init_questions`
   * contains 1, so an answer taken from those tables always clears the marker.
   */
  public int getCurrentIndex() {
    int i = 0;
    while (true) {
      int[] currentScores = this.scores;
      if (i >= currentScores.length) {
        return -1;
      }
      // A score of 1 marks a question that has not been answered yet.
      if (currentScores[i] == 1) {
        return i;
      }
      i++;
    }
  }
  
  public String getHisName() {
    return this.hisName;
  }
  
  /**
   * Builds 19 QuizzModel entries, each holding a question string, its response string array and a
   * three-value int array of scores. The list must stay the same length as `scores`, because a
   * slot position in `scores` is used directly as an index into `questions`.
   */
  public void init_questions() {
    this.questions = new ArrayList<>();
    this.questions.add(new QuizzModel(0, getString(R.string.lovetest_question_0), getResources().getStringArray(R.array.lovetest_response_0), new int[]{90, 50, 20}));
    this.questions.add(new QuizzModel(1, getString(R.string.lovetest_question_1), getResources().getStringArray(R.array.lovetest_response_1), new int[]{50, 90, 20}));
    this.questions.add(new QuizzModel(2, getString(R.string.lovetest_question_2), getResources().getStringArray(R.array.lovetest_response_2), new int[]{90, 50, 20}));
    this.questions.add(new QuizzModel(3, getString(R.string.lovetest_question_3), getResources().getStringArray(R.array.lovetest_response_3), new int[]{90, 50, 20}));
    this.questions.add(new QuizzModel(4, getString(R.string.lovetest_question_4), getResources().getStringArray(R.array.lovetest_response_4), new int[]{90, 50, 20}));
    this.questions.add(new QuizzModel(5, getString(R.string.lovetest_question_5), getResources().getStringArray(R.array.lovetest_response_5), new int[]{0, 50, 90}));
    this.questions.add(new QuizzModel(6, getString(R.string.lovetest_question_6), getResources().getStringArray(R.array.lovetest_response_6), new int[]{90, 50, 20}));
    this.questions.add(new QuizzModel(7, getString(R.string.lovetest_question_7), getResources().getStringArray(R.array.lovetest_response_7), new int[]{90, 0, 50}));
    this.questions.add(new QuizzModel(8, getString(R.string.lovetest_question_8), getResources().getStringArray(R.array.lovetest_response_8), new int[]{90, 50, 20}));
    this.questions.add(new QuizzModel(9, getString(R.string.lovetest_question_9), getResources().getStringArray(R.array.lovetest_response_9), new int[]{90, 50, 20}));
    this.questions.add(new QuizzModel(10, getString(R.string.lovetest_question_10), getResources().getStringArray(R.array.lovetest_response_10), new int[]{90, 50, 0}));
    this.questions.add(new QuizzModel(11, getString(R.string.lovetest_question_11), getResources().getStringArray(R.array.lovetest_response_11), new int[]{90, 50, 20}));
    this.questions.add(new QuizzModel(12, getString(R.string.lovetest_question_12), getResources().getStringArray(R.array.lovetest_response_12), new int[]{90, 50, 0}));
    this.questions.add(new QuizzModel(13, getString(R.string.lovetest_question_13), getResources().getStringArray(R.array.lovetest_response_13), new int[]{0, 50, 90}));
    this.questions.add(new QuizzModel(14, getString(R.string.lovetest_question_14), getResources().getStringArray(R.array.lovetest_response_14), new int[]{90, 50, 0}));
    this.questions.add(new QuizzModel(15, getString(R.string.lovetest_question_15), getResources().getStringArray(R.array.lovetest_response_15), new int[]{90, 50, 20}));
    this.questions.add(new QuizzModel(16, getString(R.string.lovetest_question_16), getResources().getStringArray(R.array.lovetest_response_16), new int[]{90, 50, 0}));
    this.questions.add(new QuizzModel(17, getString(R.string.lovetest_question_17), getResources().getStringArray(R.array.lovetest_response_17), new int[]{90, 70, 20}));
    this.questions.add(new QuizzModel(18, getString(R.string.lovetest_question_18), getResources().getStringArray(R.array.lovetest_response_18), new int[]{90, 30, 10}));
    // Shuffling happens after all entries are built, so slot positions refer to the shuffled order
    // and not to the first constructor argument. The order is drawn once per activity creation and
    // is not drawn again when the quiz restarts.
    Collections.shuffle(this.questions);
    this.scores = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
  }
  
  @Override
  public void onBackPressed() {
    // For these users, back goes through only when `showIntertitial` for slot 20 returns 1; any
    // other return value keeps the user on this screen.
    if (LoveTestApp.premiumUser == -1) {
      if (LoveTestApp.getAdsInstance(this).showIntertitial(this, 20, true) == 1) {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
  }
  
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.lovetest_quizz_activity);
    this.yourName = "";
    this.hisName = "";
    this.navController = Navigation.findNavController(this, R.id.quizz_nav_host);
    this.toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(this.toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    this.bannerView = (ViewGroup) findViewById(R.id.bannerView);
    // Every time navigation lands on the input screen, all 19 slots are set back to 1, so a new
    // run starts again at the first shuffled question.
    this.navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
      @Override
      public void onDestinationChanged(@NonNull NavController navController, @NonNull NavDestination navDestination, @Nullable Bundle bundle) {
        if (navDestination.getId() == R.id.input_fragment) {
          QuizzLoveTestActivity.this.scores = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        }
      }
    });
    this.doneButton = (ImageButton) findViewById(R.id.done);
    // The same button does two jobs: on the input screen it checks the names and starts the quiz,
    // and on the quiz screen it moves forward or finishes.
    this.doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (QuizzLoveTestActivity.this.navController.getCurrentDestination().getId() == R.id.input_fragment) {
          // Both names must have at least 3 characters. They start as "" in `onCreate` and change
          // only through the two name events.
          if (QuizzLoveTestActivity.this.yourName.length() < 3 || QuizzLoveTestActivity.this.hisName.length() < 3) {
            Toast.makeText(QuizzLoveTestActivity.this, R.string.toast_valid, Toast.LENGTH_SHORT).show();
          } else {
            QuizzLoveTestActivity.this.navController.navigate(R.id.input_fragment_to_quizz_fragment);
            // This runs on a fresh Handler rather than on the `handler` field, so `onPause` and
            // `onStop` do not cancel it. The 200 ms delay lets the quiz destination appear before
            // the first question is posted.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                int currentIndex = QuizzLoveTestActivity.this.getCurrentIndex();
                if (currentIndex != -1) {
                  QuizzModel quizzModel = QuizzLoveTestActivity.this.questions.get(currentIndex);
                  // The question text holds a placeholder for the partner's name.
                  EventBus.getDefault().post(new InitQuizzEvent(quizzModel.getQuestion().replace("%s", QuizzLoveTestActivity.this.hisName).replace("s%", QuizzLoveTestActivity.this.hisName), quizzModel.getResponses(), quizzModel.getScores(), currentIndex, QuizzLoveTestActivity.this.scores.length));
                }
              }
            }, 200);
          }
        } else if (QuizzLoveTestActivity.this.navController.getCurrentDestination().getId() == R.id.quizz_fragment) {
          // If all slots are answered, this press shows the results. Otherwise it posts the
          // current unanswered question, which is the same question again if the user pressed done
          // without answering.
          if (QuizzLoveTestActivity.this.getCurrentIndex() == -1) {
            QuizzLoveTestActivity.this.showResults();
          } else if (QuizzLoveTestActivity.this.getCurrentIndex() <= QuizzLoveTestActivity.this.scores.length - 1) {
            int currentIndex = QuizzLoveTestActivity.this.getCurrentIndex();
            QuizzModel quizzModel = QuizzLoveTestActivity.this.questions.get(currentIndex);
            EventBus.getDefault().post(new InitQuizzEvent(quizzModel.getQuestion().replace("%s", QuizzLoveTestActivity.this.hisName).replace("s%", QuizzLoveTestActivity.this.hisName), quizzModel.getResponses(), quizzModel.getScores(), currentIndex, QuizzLoveTestActivity.this.scores.length));
          }
        }
      }
    });
    // Ad slot 11 is used for the banner on this screen, and it is loaded and shown only for users
    // whose `premiumUser` is -1.
    if (LoveTestApp.premiumUser == -1) {
      LoveTestApp.getAdsInstance(this).loadAds(this, 11);
      LoveTestApp.getAdsInstance(this).showBanner(this, 11, this.bannerView);
    }
    try {
      // Preloads ad slot 20, which onBackPressed shows, 3 s after creation. It is cancelled if the
      // activity pauses or stops first, and posted again on resume.
      this.handler.postDelayed(adTask = new Runnable() {
        @Override
        public void run() {
          // Setting the field to null marks the preload as done, so `onResume` will not post it
          // again.
          adTask = null;
          if (LoveTestApp.premiumUser == -1) {
            LoveTestApp.getAdsInstance(QuizzLoveTestActivity.this).loadAds(QuizzLoveTestActivity.this, 20);
          }
        }
      }, 3000);
    } catch (Exception ignored) {
    }
    init_questions();
  }
  
  @Override
  public void onDestroy() {
    // Hands the banner container to the ads instance when the activity is destroyed.
    LoveTestApp.getAdsInstance(this).onDestroy(this.bannerView);
    super.onDestroy();
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // The toolbar home button goes through `onBackPressed`, so it passes the same interstitial
    // gate; any other item is consumed without action.
    if (menuItem.getItemId() != android.R.id.home) {
      return true;
    }
    onBackPressed();
    return true;
  }
  
  @Override
  public void onPause() {
    // Removes every pending callback on `handler`, including `adTask`. The field stays non-null,
    // so `onResume` posts it again with a full 3 s delay.
    this.handler.removeCallbacksAndMessages(null);
    Utils.unregisterReceiver(this);
    super.onPause();
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onQuizzResponseEvent(QuizzResponseEvent quizzResponseEvent) {
    // Stores the answer's score in the slot named by the event. The position must be between 0 and
    // 18, or the array write throws.
    this.scores[quizzResponseEvent.getPosition()] = quizzResponseEvent.getScore();
  }
  
  @Override
  public void onRestoreInstanceState(Bundle bundle) {
    LoveTestApp.getAdsInstance(this).onRestoreInstanceState(bundle);
    super.onRestoreInstanceState(bundle);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    Utils.registerReceiver(this);
    // Posts the unfinished preload again; `removeCallbacks` runs first so the task is never queued
    // twice.
    if (adTask != null) {
      this.handler.removeCallbacks(adTask);
      this.handler.postDelayed(adTask, 3000);
    }
  }
  
  @Override
  public void onSaveInstanceState(@NonNull Bundle bundle) {
    super.onSaveInstanceState(bundle);
    LoveTestApp.getAdsInstance(this).onSaveInstanceState(bundle);
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSetHisNameEvent(SetHisNameEvent setHisNameEvent) {
    // Stores the partner's name, which also replaces the placeholder in each question posted
    // afterwards.
    this.hisName = setHisNameEvent.getName();
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSetYourNameEvent(SetYourNameEvent setYourNameEvent) {
    this.yourName = setYourNameEvent.getName();
  }
  
  @Override
  public void onStart() {
    super.onStart();
    // The activity is subscribed from `onStart` to `onStop`, so name and answer events posted
    // while it is stopped are not received.
    EventBus.getDefault().register(this);
  }
  
  @Override
  public void onStop() {
    this.handler.removeCallbacksAndMessages(null);
    EventBus.getDefault().unregister(this);
    super.onStop();
  }
  
  /**
   * Writes a score directly, with the same effect and the same index range as
   * `onQuizzResponseEvent`.
   */
  public void setScoresVar(int position, int score) {
    this.scores[position] = score;
  }
}
