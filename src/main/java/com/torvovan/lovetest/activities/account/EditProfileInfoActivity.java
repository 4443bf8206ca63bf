/*
 * Lets a signed-in user edit the full name and gender of their profile and send them to the
 * server. onCreate fills the inputs from the launching intent and asks Firebase for an ID token,
 * which the success callback stores both in token and in the shared params map. Choosing the okay
 * menu item runs submitProfile, which validates the input, adds the form fields to that same
 * params map and runs UpdateProfileTask off the main thread. Results come back on the default
 * EventBus, which delivers to this activity only between onStart and onStop, and
 * onProfileUpdatedEvent then closes the dialog and the screen.
 */
package com.torvovan.lovetest.activities.account;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.torvovan.lovetest.DateSlider;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.UpdateProfileTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.api.events.ProfileUpdatedEvent;
import com.torvovan.lovetest.ui.dialog.LoadingDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditProfileInfoActivity extends AppCompatActivity {

    private FirebaseUser user;
    /**
     * Stays empty until the token request in onCreate succeeds; while it is empty, submitProfile
     * sends nothing.
     */
    private String token = "";
    public static final String FULLNAME_EXTRA = "fullname";
    public static final String GENDER_EXTRA = "gender";
    private Calendar calendar = Calendar.getInstance();
    /**
     * Request parameters shared by the token callback, which adds "token", and submitProfile,
     * which adds the form fields; each submit overwrites those keys.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Starts this screen with the current name and gender code (1 male, 0 female, 2 others) as
     * extras, which onCreate reads back to prefill the form.
     */
    public static void newInstance(Context context, String fullname, int gender) {
        Intent intent = new Intent(context, EditProfileInfoActivity.class);
        intent.putExtra(FULLNAME_EXTRA, fullname);
        intent.putExtra(GENDER_EXTRA, gender);
        context.startActivity(intent);
    }

    LoadingDialog loadingDialog;

    TextInputEditText fullNameInput;
    MaterialRadioButton maleRadio, femaleRadio, othersRadio;

    /**
     * Receives errors posted on the default bus, including the missing-gender error from
     * isInputValid, while the activity is between onStart and onStop; it also closes the loading
     * dialog if one is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(ErrorEvent event) {
        Utils.makeToast(EditProfileInfoActivity.this, event.getMessage());
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Callback for a DateSlider; it passes the picked date to applyDate, which only changes the
     * calendar field.
     */
    DateSlider.OnDateSetListener onDateSet = new DateSlider.OnDateSetListener() {
        @Override
        public void onDateSet(DateSlider view, Calendar selectedDate) {
            AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeAnimation.setDuration(2000);
            applyDate(selectedDate.getTime());
        }
    };

    /**
     * The trimmed name needs at least 4 characters, so "  Ann " (3 after trimming) fails and marks
     * the field; a valid name still fails if no gender radio is checked.
     */
    private boolean isInputValid() {
        String fullname = fullNameInput.getText().toString().trim();

        if (fullname.length() < 4) {
            fullNameInput.setError(getString(R.string.enter_fullname));
            return false;
        }

        Integer gender = getGender();

        if (gender == null) {
            EventBus.getDefault().post(new ErrorEvent(getString(R.string._select_gender)));
            return false;
        }

        return true;
    }

    /**
     * Maps the checked radio button to the numeric code the server receives: male 1, female 0,
     * others 2. Null means none is checked.
     */
    private Integer getGender() {
        if (maleRadio.isChecked()) {
            return 1;
        } else if (femaleRadio.isChecked()) {
            return 0;
        } else if (othersRadio.isChecked()) {
            return 2;
        }
        return null;
    }

    /**
     * Inverse of getGender; a code other than 0, 1 or 2 leaves every button as it is.
     */
    private void setGender(int gender) {
        if (gender == 1) {
            maleRadio.setChecked(true);
        } else if (gender == 0) {
            femaleRadio.setChecked(true);
        } else if (gender == 2) {
            othersRadio.setChecked(true);
        }
    }

    /**
     * getGender() below is non-null because it runs only after validation passes; if the token has
     * not arrived yet, the tap does nothing.
     */
    private void submitProfile() {

        if (isInputValid()) {

            // make sure user token is not empty
            if (!token.isEmpty()) {

                // update http params
                params.put("fullname", fullNameInput.getText().toString());
                params.put("gender", getGender().toString());
                params.put("language", getString(R.string.language_code));

                // update profile
                new UpdateProfileTask(EventBus.getDefault(), new APIWrapper())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

                // show loading dialog
                loadingDialog = new LoadingDialog(this, getString(R.string.processing));
            }
        }
    }

    /**
     * Keeps the month, day and time of the picked date but replaces the year with 2019 in the
     * calendar field.
     */
    private void applyDate(Date time) {
        calendar.setTime(time);
        calendar.set(Calendar.YEAR, 2019);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.setSystemBarColor(this, R.color.myPrimaryColor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialize input views
        fullNameInput = findViewById(R.id.edt_name);
        maleRadio = findViewById(R.id.rb_male);
        femaleRadio = findViewById(R.id.rb_female);
        othersRadio = findViewById(R.id.rb_others);

        // initialize values with old profile
        fullNameInput.setText(getIntent().getStringExtra(FULLNAME_EXTRA));
        // When the intent has no gender extra, the default 0 selects the female button.
        setGender(getIntent().getIntExtra(GENDER_EXTRA, 0));

        // make sure user is signed in
        user = LoveTestApp.getAuth().getCurrentUser();
        // Passing true makes Firebase refresh the token instead of reusing a cached one; the
        // result arrives asynchronously, so it may still be missing if the user submits right
        // away.
        if (user != null) {
            // get token
            user.getIdToken(true)
                    .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                        @Override
                        public void onSuccess(GetTokenResult result) {
                            token = result.getToken();
                            params.put("token", token);
                        }
                    });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_profil_info_menu ,menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen without saving; okay submits, and the event handler closes the
        // screen once the server answers.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else if (item.getItemId() == R.id.action_okay){
            submitProfile();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses the dialog created by submitProfile and finishes the activity whether or not the
     * update succeeded; only success shows the confirmation-email toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdatedEvent(ProfileUpdatedEvent event) {

        // close loading dialog
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (event.isSuccess()) {
            Utils.makeToast(EditProfileInfoActivity.this, getString(R.string.confirmation_email));
        }

        // finish this
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means that events posted while the activity
        // is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
