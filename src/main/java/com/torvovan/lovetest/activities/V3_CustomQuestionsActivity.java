/*
 * Shows the signed-in user's custom questions from the backend in a RecyclerView with
 * pull-to-refresh. Once the Firebase ID token arrives, CustomQuestionsTask loads the list; the
 * result comes back as GameQuestionLoadedEvent and is parsed into the static questionslist.
 * updateEmptyState then switches between the empty view and the list and passes the data to the
 * adapter. The add action opens V3_AddCustomQuestionActivity for a result, and RESULT_OK triggers
 * a reload. Non-premium users are limited to 10 questions. Events are received only between
 * onStart and onStop, and onStop records whether a load was still running so that onStart can
 * request it again.
 */
package com.torvovan.lovetest.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.adapter.CustomQuestionsAdapter;
import com.torvovan.lovetest.api.CustomQuestionsTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.DeletedCustomQuestionEvent;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.api.events.GameQuestionLoadedEvent;
import com.torvovan.lovetest.model.GameQuestionModel;
import com.torvovan.lovetest.ui.dialog.LoadingDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class V3_CustomQuestionsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so its contents outlive an instance. A new instance shows the previous entries until
     * its own load replaces them, and the add limit counts this list.
     */
    public static ArrayList<GameQuestionModel> questionslist = new ArrayList<>();
    public MaterialToolbar toolbar;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Set in onStop when the refresh spinner is still running, and read and cleared in onStart.
     */
    private boolean reloadOnStart;
    public CustomQuestionsAdapter adapter;
    public LinearLayoutCompat emptyView;
    public LoadingDialog loadingDialog;
    public String token = "";
    public FirebaseUser currentUser;


    /**
     * The adapter gets the list only when it is non-empty. When the list is empty, the
     * RecyclerView is hidden rather than given an empty list.
     */
    public void updateEmptyState() {
        if (!questionslist.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.submit(questionslist);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads once a token exists; requestCode is not checked.
        if (resultCode == Activity.RESULT_OK && !token.isEmpty()) {
            swipeRefresh.setRefreshing(true);
            CustomQuestionsTask questionsTask = new CustomQuestionsTask(EventBus.getDefault(), new APIWrapper());
            questionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_fragment_question_list);

        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);
        emptyView = (LinearLayoutCompat) findViewById(R.id.empty_questions);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        swipeRefresh.setColorSchemeResources(R.color.myPrimaryColor, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        // Runs before the adapter exists, so only visibility changes here; the adapter is then
        // built on the same static list.
        updateEmptyState();

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new CustomQuestionsAdapter(this, questionslist);
        recyclerView.setAdapter(adapter);

        currentUser = LoveTestApp.getAuth().getCurrentUser();

        if (currentUser != null) {
            currentUser.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                @Override
                public void onSuccess(GetTokenResult getTokenResult) {
                    // The token's arrival starts the first load, and the spinner shows until
                    // GameQuestionLoadedEvent stops it.
                    token = getTokenResult.getToken();
                    swipeRefresh.setRefreshing(true);
                    CustomQuestionsTask questionsTask = new CustomQuestionsTask(EventBus.getDefault(), new APIWrapper());
                    questionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token);
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeletedCustomQuestionEvent(DeletedCustomQuestionEvent event) {
        // Only shows a message; the list is not reloaded here.
        if (!event.isSuccess()) {
            Utils.makeToast(this, this.getString(R.string.something_wrong));
        } else {
            Utils.makeToast(this, this.getString(R.string.successfully_deleted));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(ErrorEvent event) {
        Utils.makeToast(V3_CustomQuestionsActivity.this, event.getMessage());
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameQuestionLoadedEvent(GameQuestionLoadedEvent event) {
        // The spinner stops on both success and failure, and a failed load leaves the current list
        // unchanged.
        swipeRefresh.setRefreshing(false);
        if (event.isSuccess()) {
            parseGameQuestions(event.getData());
        } else {
            Utils.makeToast(this, this.getString(R.string.network_error_desc));
        }

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.action_add:

                // A non-premium user with 10 questions gets an ErrorEvent, which this activity's
                // own onErrorEvent shows as a toast; with 9 questions the add screen opens.
                if (LoveTestApp.premiumUser == -1 && questionslist.size() >= 10) {
                    EventBus.getDefault().post(new ErrorEvent(getString(R.string.premium_error_custom_questions)));
                } else {
                    Intent i = new Intent(this, V3_AddCustomQuestionActivity.class);
                    // onActivityResult ignores request code 100 and reacts only to RESULT_OK.
                    startActivityForResult(i, 100);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Swipes made before the token arrives send no request and stop the spinner.
        if (!token.isEmpty()) {
            CustomQuestionsTask questionsTask = new CustomQuestionsTask(EventBus.getDefault(), new APIWrapper());
            questionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // A list posted while stopped is lost, so a load still running at stop is sent again.
        if (reloadOnStart) {
            reloadOnStart = false;
            onRefresh();
        }
    }

    @Override
    public void onStop() {
        // Read before unregistering, because a list posted after this point would not be delivered
        // to this activity.
        reloadOnStart = swipeRefresh != null && swipeRefresh.isRefreshing();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void parseGameQuestions(JSONArray questions) {
        // The list is cleared first so it holds only this response. An entry missing a key or with
        // a wrong type is skipped and its stack trace printed, and the loop continues.
        questionslist.clear();
        for (int i = 0; i < questions.length(); i++) {
            try {
                JSONObject objectInArray = questions.getJSONObject(i);
                // Each element needs "question_type_id" (int), "question_id" (long) and "question"
                // (string).
                GameQuestionModel model = new GameQuestionModel(objectInArray.getInt("question_type_id"), objectInArray.getLong("question_id"), objectInArray.getString("question"));
                questionslist.add(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Updates the views and the adapter whether or not any entry parsed.
        updateEmptyState();
    }
}
