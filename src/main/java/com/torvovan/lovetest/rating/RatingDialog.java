package com.torvovan.lovetest.rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.data.CRUD;

import java.util.Calendar;

/**
 * Asks for a star rating and shows itself. Without force it waits until the app is used on a later
 * day than the first launch and stays away once a rating was given. 4 or 5 stars lead to the
 * store review (in-app review flow, or the store page if that is not available).
 */
public class RatingDialog extends Dialog {

    public static final int GOOD_RATING = 4;

    public Activity activity;
    public RatingBar ratingBar;
    public TextView hintView;

    public RatingDialog(Activity activity, boolean force) {
        super(activity);
        this.activity = activity;
        long firstLaunch = CRUD.getFirstLaunch(activity);
        if (!force && (CRUD.isRatingCompleted(activity)
                || Utils.daysBetween(calendar(firstLaunch), Utils.today()) < 1)) {
            return;
        }

        setContentView(R.layout.dialog_rating);
        ratingBar = findViewById(R.id.rating_bar);
        hintView = findViewById(R.id.rating_hint);
        findViewById(R.id.rating_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.rating_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        if (!activity.isFinishing()) show();
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * No star chosen keeps the dialog open with a hint; any rating completes the rating.
     */
    public void send() {
        int stars = (int) ratingBar.getRating();
        if (stars == 0) {
            hintView.setText(R.string.core_rating_choose);
            return;
        }
        CRUD.setRatingCompleted(activity);
        dismiss();
        if (stars >= GOOD_RATING) {
            review();
        } else {
            Utils.makeToast(activity, activity.getString(R.string.core_rating_thanks));
        }
    }

    public void review() {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    manager.launchReviewFlow(activity, task.getResult());
                } else {
                    openStore();
                }
            }
        });
    }

    public void openStore() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.APP_LINK + activity.getPackageName())));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
