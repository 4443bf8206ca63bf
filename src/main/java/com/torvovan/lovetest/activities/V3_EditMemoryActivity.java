/*
 * An Android screen that edits an existing memory passed in the "MEMORY_EXTRA" intent extra: it
 * fills the at, post and date fields from it, lets the user pick a past date, and sends the
 * changes when the menu's confirm action is chosen. Saving runs in three steps: validate compares
 * and checks the fields, a fresh Firebase ID token is fetched, and UpdateMemoryTask runs on the
 * thread pool. The result comes back as an UpdatedMemoryEvent over EventBus, which the activity
 * receives only between onStart and onStop. On success the handler copies the fields into the
 * memory and returns it as the activity result. createdDate holds the chosen date and is shared by
 * the picker, validate and the event handler.
 */
package com.torvovan.lovetest.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.UpdateMemoryTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.UpdatedMemoryEvent;
import com.torvovan.lovetest.model.MemoryModel;
import com.torvovan.lovetest.ui.dialog.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class V3_EditMemoryActivity extends AppCompatActivity {
    public String token = "";

    public MaterialToolbar toolbar;
    public LoadingDialog loadingDialog;
    public MaterialDatePicker datePicker;

    public MemoryModel memory;
    /**
     * Storage form of the created date: parsed from the memory in onCreate, produced by the
     * picker, compared in validate and sent to the server.
     */
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Display form for the date field; no locale is given, so month names follow the device's
     * default locale.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Starts as the memory's created value and is replaced only when the picker accepts a day.
     */
    public String createdDate = null;

    public AppCompatEditText atInput, postInput;
    public TextInputEditText dateInput;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra the activity closes before inflating the layout, so later code never
        // sees a null memory.
        memory = (MemoryModel) getIntent().getSerializableExtra("MEMORY_EXTRA");
        if (memory == null) {
            finish();
            return;
        }

        setContentView(R.layout.v3_edit_memories);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        atInput = findViewById(R.id.edt_at);
        postInput = findViewById(R.id.post_body);

        postInput.setText(memory.getPost());
        atInput.setText(memory.getAt());

        dateInput = findViewById(R.id.edt_date);

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();

        builder.setTitleText(R.string.date);
        builder.setTheme(R.style.MaterialCalendarTheme);
        datePicker = builder.build();

        createdDate = memory.getCreated();

        // If the stored value cannot be parsed, the date field stays empty while createdDate keeps
        // the raw string, so an untouched save still compares equal in validate.
        try {
            Date d1 = dateTimeFormat.parse(createdDate);
            dateInput.setText(dateFormat.format(d1));
        } catch (ParseException ignored) {
        }

        datePicker.addOnPositiveButtonClickListener(
                new MaterialPickerOnPositiveButtonClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onPositiveButtonClick(Object selection) {
                        // The picker's selection is UTC midnight in milliseconds, so it is read in
                        // a UTC calendar to land on the chosen day, then moved to local midnight.
                        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        utcCalendar.setTimeInMillis((Long) selection);
                        // clear() zeroes the time fields before the date is set, so a pick of day
                        // D becomes local midnight of D, stored as "D 00:00:00".
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.set(utcCalendar.get(Calendar.YEAR), utcCalendar.get(Calendar.MONTH),
                                utcCalendar.get(Calendar.DAY_OF_MONTH));

                        // Only dates in the past are accepted
                        if (calendar.getTimeInMillis() < new Date().getTime()) {
                            // A rejected future day leaves both createdDate and the field
                            // unchanged without any message; today passes because its local
                            // midnight is already before now.
                            createdDate = dateTimeFormat.format(calendar.getTime());
                            dateInput.setText(dateFormat.format(calendar.getTime()));
                        }
                    }
                });

        dateInput.setOnClickListener(this::showDatePicker);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_add:
                validate();
                break;

            // Up navigation reports RESULT_OK with no data, so the caller receives no memory extra
            // and should treat it as unchanged.
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDatePicker(View view) {
        // The isAdded check stops a second tap from showing the same dialog fragment instance
        // again while it is already attached.
        if (!datePicker.isAdded()) {
            datePicker
                    .show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here pairs with unregistering in onStop, so an update result that arrives
        // while the screen is stopped is not delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatedMemoryEvent(UpdatedMemoryEvent event) {
        // loadingDialog is created only in validate, so this handler relies on the event following
        // a validate call.
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();

        if (event.isSuccess()) {
            // Fields are copied into the memory only after the server reports success, so the
            // returned memory matches what was sent.
            memory.setAt(Objects.requireNonNull(atInput.getText()).toString());
            memory.setPost(Objects.requireNonNull(postInput.getText()).toString());
            memory.setCreated(createdDate);

            Intent intent = new Intent();
            intent.putExtra("MEMORY_EXTRA", memory);
            setResult(RESULT_OK, intent);

            finish();
        } else
            Utils.makeToast(this, getString(R.string.something_wrong));
    }

    public final boolean isPostValid() {
        // The post must have at least 10 characters; a 9-character body shows the error on the
        // field and stops the save.
        if (postInput.getText().toString().length() < 10) {
            postInput.setError(getString(R.string.write_something));
            return false;
        }
        return true;
    }

    public void validate() {
        // Each flag is true when the field still equals the stored value; when all three are true
        // the screen closes with no request and no result set.
        boolean isEditedAt = atInput.getText().toString().equals(memory.getAt());
        boolean isEditedPost = postInput.getText().toString().equals(memory.getPost());
        boolean isEditedDate = createdDate.equals(memory.getCreated());

        if (isEditedAt && isEditedPost && isEditedDate) {
            finish();
            return;
        }

        if (!isPostValid())
            return;

        loadingDialog = new LoadingDialog(this, getString(R.string.processing));

        FirebaseUser currentUser = LoveTestApp.getAuth().getCurrentUser();

        // With no signed-in user nothing is sent and no event is posted, so the screen simply
        // stays open.
        if (currentUser != null) {
            // Passing true forces a token refresh rather than reusing a cached one.
            currentUser.getIdToken(true)
                    .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                        @Override
                        public void onSuccess(GetTokenResult result) {
                            token = result.getToken();
                            // Arguments are passed as token, memory id, post, at, created date and
                            // language code; the field texts are read when the token arrives, not
                            // when the user tapped.
                            new UpdateMemoryTask(EventBus.getDefault(), new APIWrapper())
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token, memory.getId(),
                                            postInput.getText().toString(),
                                            atInput.getText().toString(), createdDate, getString(R.string.language_code));
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A token failure posts a failed event so the same handler shows the
                            // error toast.
                            EventBus.getDefault().post(new UpdatedMemoryEvent(false, ""));
                        }
                    });
        }
    }

}
