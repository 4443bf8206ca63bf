/*
 * Shows a four-segment lucky wheel, picks a random target segment and, when the wheel reports the
 * end of a spin over EventBus, writes the landed player and question type into shared LoveTestApp
 * fields. After a 2 second delay it either opens the play screen straight away, when at least two
 * truths and two dares are queued, or asks GamePlayTask for questions. The reply comes back as a
 * GameQuestionLoadedEvent, which fills the shared queues and then opens the play screen. Each time
 * the screen returns, onResume picks a new target and resets the labels, and an OK result from the
 * play screen keeps the round-over text in place.
 */
package com.torvovan.lovetest.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.GamePlayTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.api.events.FinishRotationEvent;
import com.torvovan.lovetest.api.events.GameQuestionLoadedEvent;
import com.torvovan.lovetest.model.GameQuestionModel;
import com.torvovan.lovetest.wheel.LuckyWheel;
import com.torvovan.lovetest.wheel.WheelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class V3_SpinActivity extends AppCompatActivity {

    private MaterialToolbar toolbar;
    private LuckyWheel luckyWheel;
    private AppCompatTextView subtitleView;
    private AppCompatTextView playerView;
    private AppCompatTextView gameTypeView;
    /**
     * Order matters: the random target index picks an entry from this list, so it must hold
     * exactly the four items that nextInt(4) can reach.
     */
    private ArrayList<WheelItem> wheelItems;
    private View loadingLayout;
    /**
     * Always in 0..3; it is set before each spin and read back in onFinishRotationEvent to find
     * the segment that was landed on.
     */
    private int targetIndex = 0;
    private FirebaseUser user;
    /**
     * Created with the activity on the main thread, so posted runnables run there; both onPause
     * and onStop clear it.
     */
    private Handler handler = new Handler();
    /**
     * Identifies the play screen's reply in onActivityResult.
     */
    private static int playRequestCode = 900;
    /**
     * True only after the play screen returned RESULT_OK; while true, onResume leaves the
     * round-over text showing instead of the spin prompt.
     */
    private boolean roundFinished = false;
    /**
     * Starts from LoveTestApp.getUid and is replaced by the ID token string once the token request
     * succeeds; it is the first argument sent to GamePlayTask.
     */
    private String uid = "";

    /**
     * Index 0 holds "yourname" and index 1 holds "hisname"; a WheelItem's player value is used as
     * an index into this list.
     */
    private ArrayList<String> playerNames = new ArrayList<>();

    /**
     * The two colours alternate around the wheel, and the int pairs (1,2), (1,1), (0,2), (0,1) are
     * all different, so each player and type combination appears once.
     */
    private void initWheelItems() {
        wheelItems = new ArrayList<>();
        wheelItems.add(new WheelItem(ContextCompat.getColor(this, R.color.myPrimaryDarkColor),1,2));
        wheelItems.add(new WheelItem(ContextCompat.getColor(this, R.color.red_300),1,1));
        wheelItems.add(new WheelItem(ContextCompat.getColor(this, R.color.myPrimaryDarkColor),0,2));
        wheelItems.add(new WheelItem(ContextCompat.getColor(this, R.color.red_300),0,1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled play screen, leaves roundFinished and the label
        // unchanged.
        if (requestCode == playRequestCode && resultCode == RESULT_OK) {
            roundFinished = true;
            gameTypeView.setText(getString(R.string.spin_round_over));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        uid = LoveTestApp.getUid(V3_SpinActivity.this);

        user = LoveTestApp.getAuth().getCurrentUser();
        if (user != null) {
            // Passing true forces a token refresh; the callback is asynchronous, so until it fires
            // uid keeps the value from getUid.
            user.getIdToken(true)
                    .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                        @Override
                        public void onSuccess(GetTokenResult result) {
                            uid = result.getToken();
                        }
                    });
        }

        // Both name extras are needed; finish() only schedules the close, so the rest of onCreate
        // still runs.
        if (getIntent().getExtras() !=null && getIntent().hasExtra("yourname") &&
                getIntent().hasExtra("hisname")){

        }else {
            finish();
        }
        // This insertion order sets the index meaning that the WheelItem player values depend on.
        playerNames.add(getIntent().getStringExtra("yourname"));
        playerNames.add(getIntent().getStringExtra("hisname"));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.v3_activity_spin);

        toolbar = findViewById(R.id.toolbar);
        subtitleView = findViewById(R.id.subtitle);
        loadingLayout = findViewById(R.id.loading_lyt);

        luckyWheel = findViewById(R.id.wheel);
        playerView = findViewById(R.id.player);
        gameTypeView = findViewById(R.id.game_type);

        initWheelItems();

        luckyWheel.addWheelItems(wheelItems);

        Random r = new Random();
        // nextInt(4) yields 0, 1, 2 or 3, which matches the four wheel items.
        targetIndex = r.nextInt(4);

        luckyWheel.setTarget(targetIndex);

        String subtile = "";

        // Game modes 2, 3 and 4 each have a subtitle; any other mode leaves it empty.
        if (LoveTestApp.gameMode == 2){
            subtile = getString(R.string.mode_flirt);
        }else if (LoveTestApp.gameMode == 3){
            subtile = getString(R.string.mode_couple);
        }else if (LoveTestApp.gameMode == 4){
            subtile = getString(R.string.mode_extreme);
        }

        subtitleView.setText(subtile);


        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(ErrorEvent event) {
        Utils.makeToast(this, event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishRotationEvent(FinishRotationEvent event) {
        // Only a finished spin does anything; other rotation events are ignored.
        if (event.isFinish()) {
            WheelItem item = wheelItems.get(targetIndex);
            // p is 0 or 1 and selects a name; for example, target 2 has player 0 and shows
            // playerNames.get(0), which is "yourname".
            int p = item.getPlayer();
            LoveTestApp.gamePlayerTurn = p;
            LoveTestApp.gameType = item.getType();
            loadingLayout.setVisibility(View.VISIBLE);
            playerView.setText(playerNames.get(p));
            // Type 1 is shown as a truth and any other type as a dare.
            gameTypeView.setText(getString(LoveTestApp.gameType == 1 ? R.string.a_truth : R.string.a_dare));
            // Any pending run is dropped in onPause and onStop, so the play screen is not launched
            // after the user leaves.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both queues need at least two questions before the play screen can open
                    // without fetching.
                    if (LoveTestApp.truthList.size() >= 2 && LoveTestApp.dareList.size() >= 2) {
                        Intent intent = new Intent(V3_SpinActivity.this, V3_PlayGameActivity.class);
                        intent.putExtra("yourname", playerNames.get(0));
                        intent.putExtra("hisname", playerNames.get(1));
                        startActivityForResult(intent, playRequestCode);
                        roundFinished = false;
                    } else {
                        // The loading layout stays visible while this runs; the result is handled
                        // in onGameQuestionLoadedEvent, and "4" is passed as the fourth argument.
                        new GamePlayTask(EventBus.getDefault(), new APIWrapper())
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                uid,
                                String.valueOf(LoveTestApp.gameMode),
                                String.valueOf(4),
                                getString(R.string.language_code),
                                LoveTestApp.playedIds,
                                String.valueOf(LoveTestApp.customQuestions));
                    }

                }
            }, 2000);

        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameQuestionLoadedEvent(GameQuestionLoadedEvent event) {
        // On failure the screen is reset the same way onResume does it: toast, hide loading, reset
        // labels, pick a new target and call onFinishRotation on the wheel.
        if (event.isSuccess()) {
            JSONArray array = event.getData();
            parseGameQuestions(array);

        } else {
            Utils.makeToast(this, getString(R.string.network_error_desc));
            loadingLayout.setVisibility(View.GONE);
            gameTypeView.setText(getString(R.string.spin_subtitle));
            playerView.setText("");
            Random r = new Random();
            targetIndex = r.nextInt(4);
            luckyWheel.setTarget(targetIndex);
            luckyWheel.onFinishRotation();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every pending callback and message, including the delayed launch.
        handler.removeCallbacksAndMessages(null);
        Utils.unregisterReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.registerReceiver(this);
        if (!roundFinished) {
            gameTypeView.setText(getString(R.string.spin_subtitle));
        }
        playerView.setText("");
        // Each time the screen comes back, a fresh target is chosen for the next spin.
        Random r = new Random();
        targetIndex = r.nextInt(4);
        luckyWheel.setTarget(targetIndex);
        luckyWheel.onFinishRotation();
        loadingLayout.setVisibility(View.GONE);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop mean the subscriber methods fire only
        // while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * Every array entry needs "question_type_id", "question_id" and "question"; an entry that
     * fails to parse is caught, and the loop carries on with the next one. Type 1 goes to
     * truthList and any other type to dareList.
     */
    public void parseGameQuestions(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                GameQuestionModel model = new GameQuestionModel(
                        jsonObject.getInt("question_type_id"),
                        jsonObject.getLong("question_id"),
                        jsonObject.getString("question")
                );
                List<GameQuestionModel> queue = model.getType() == 1 ? LoveTestApp.truthList : LoveTestApp.dareList;
                // The server returns every question not yet played, so one may already be waiting.
                boolean waiting = false;
                // Ids are long values compared by value; for example, if truthList already holds
                // id 7, a type-1 entry with id 7 is not added.
                for (GameQuestionModel queued : queue) {
                    if (queued.getId() == model.getId()) waiting = true;
                }
                if (!waiting) {
                    queue.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The play screen opens whatever was added, even when the array was empty.
        Intent intent = new Intent(this, V3_PlayGameActivity.class);
        intent.putExtra("yourname", playerNames.get(0));
        intent.putExtra("hisname", playerNames.get(1));
        startActivityForResult(intent, playRequestCode);
        roundFinished = false;
    }
}
