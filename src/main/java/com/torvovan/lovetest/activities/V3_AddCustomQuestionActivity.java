/*
 * A form that submits a truth or dare question to the backend with the signed-in user's Firebase
 * ID token. onCreate requests a fresh token in the background and stores it in the token field, or
 * finishes when no user is signed in. The level is picked in V3_LevelDialog, which reports back
 * through CustomQuestionLevelEvent. Save validates the form and then runs AddCustomQuestionTask on
 * the thread pool. The outcome comes back as a NewCustomQuestionEvent or an ErrorEvent on the main
 * thread; on success the activity returns RESULT_OK and closes. Events are received only while the
 * activity is started.
 */
package com.torvovan.lovetest.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.AddCustomQuestionTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.CustomQuestionLevelEvent;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.api.events.NewCustomQuestionEvent;
import com.torvovan.lovetest.fragments.V3_LevelDialog;
import com.torvovan.lovetest.ui.dialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class V3_AddCustomQuestionActivity extends AppCompatActivity {

    public MaterialToolbar toolbar;
    /**
     * The level is used as a 1-based index into this array (level - 1), so it must stay in 1..3: 1
     * shows flirt, 2 couple and 3 extreme.
     */
    public String[] modeNames;
    public int level = 1;
    public TextInputEditText questionBody;
    public TextInputEditText levelField;
    public MaterialRadioButton truthRadio;
    public MaterialRadioButton dareRadio;
    public AppCompatButton saveButton;
    public LoadingDialog loadingDialog;

    /**
     * Stays empty until the ID token listener in onCreate fills it; submitQuestion sends nothing
     * while it is empty.
     */
    public String token = "";
    public FirebaseUser currentUser;

    /**
     * The dialog reports its choice through CustomQuestionLevelEvent, handled in
     * onCustomQuestionLevelEvent, not through a return value.
     */
    private void showLevelDialog(View view) {
        V3_LevelDialog dialog = new V3_LevelDialog();
        dialog.show(getSupportFragmentManager(), "");
    }

    private void submitQuestion(View view) {
        if (!validateInput()) {
            return;
        }
        // A valid form tapped before the token arrives sends no request and shows no message.
        if (!token.isEmpty()) {
            AddCustomQuestionTask addCustomQuestionTask = new AddCustomQuestionTask(EventBus.getDefault(), new APIWrapper());
            // Every argument is a string in this order: token, level, mode (1 truth, 2 dare), then
            // the question text.
            addCustomQuestionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token, String.valueOf(level), String.valueOf(getSelectedMode()), questionBody.getText().toString());
            // Both response handlers dismiss this dialog if it is showing.
            loadingDialog = new LoadingDialog(this, getString(R.string.processing));
        }
    }

    public final boolean validateInput() {
        String body = questionBody.getText().toString();
        // The body must be 10 to 255 characters inclusive: 9 characters are rejected and 10 are
        // accepted.
        if (body.length() < 10 || body.length() > 255) {
            questionBody.setError(getString(R.string.write_something));
            return false;
        }
        // A missing truth or dare choice is also reported on the body field, with the same
        // message.
        if (getSelectedMode() == null) {
            questionBody.setError(getString(R.string.write_something));
            return false;
        }
        return true;
    }

    /**
     * Returns a boxed Integer so that null can mean neither radio button is checked.
     */
    public final Integer getSelectedMode() {
        if (truthRadio.isChecked()) {
            return 1;
        }
        if (dareRadio.isChecked()) {
            return 2;
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_fragment_add_question);

        modeNames = new String[]{getString(R.string.mode_flirt), getString(R.string.mode_couple), getString(R.string.mode_extreme)};

        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        questionBody = (TextInputEditText) findViewById(R.id.question_body);
        levelField = (TextInputEditText) findViewById(R.id.edt_level);
        truthRadio = (MaterialRadioButton) findViewById(R.id.rb_truth);
        dareRadio = (MaterialRadioButton) findViewById(R.id.rb_dare);
        saveButton = (AppCompatButton) findViewById(R.id.save);

        currentUser = LoveTestApp.getAuth().getCurrentUser();

        if (currentUser != null) {
            // Passing true forces a token refresh. Only a success listener is attached, so if the
            // request fails the token stays empty and saving does nothing.
            currentUser.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                @Override
                public void onSuccess(GetTokenResult getTokenResult) {
                    token = getTokenResult.getToken();
                }
            });
        } else {
            // finish() does not end onCreate, so the listeners and the level text below are still
            // set up.
            finish();
        }

        levelField.setOnClickListener(this::showLevelDialog);
        saveButton.setOnClickListener(this::submitQuestion);
        // Shows the label for the default level 1 until the dialog picks another.
        levelField.setText(modeNames[level - 1]);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomQuestionLevelEvent(CustomQuestionLevelEvent event) {
        // The new level is stored first, so the next submission sends it.
        level = event.getLevel();
        levelField.setText(modeNames[level - 1]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(ErrorEvent event) {
        Utils.makeToast(V3_AddCustomQuestionActivity.this, event.getMessage());
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewCustomQuestionEvent(NewCustomQuestionEvent event) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (event.isSuccess()) {
            // RESULT_OK makes V3_CustomQuestionsActivity reload its list in onActivityResult.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Utils.makeToast(V3_AddCustomQuestionActivity.this, getString(R.string.something_wrong));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The up arrow also returns RESULT_OK, so the caller reloads even when nothing was
            // added.
            setResult(Activity.RESULT_OK);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so a task result or level choice posted
        // while stopped does not reach this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
