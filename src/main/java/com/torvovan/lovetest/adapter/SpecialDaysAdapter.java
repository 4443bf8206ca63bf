/*
 * Lists special days, each with a label, a formatted date and a days-left count. A long press on
 * any row except id "1" opens a delete confirmation dialog. Confirming sends DeleteSpecialDayTask
 * with a Firebase ID token, which is cached in authToken and authTokenExpiry and fetched again
 * when it is missing or expired, and removes the row from the local list. The date comes from
 * Utils.getSpecialDate as a dd/MM/yyyy string. That string feeds the days-left count, and it is
 * parsed and reformatted for display.
 */
package com.torvovan.lovetest.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.DeleteSpecialDayTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.model.SpecialDayModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class SpecialDaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public List<SpecialDayModel> specialDays = new ArrayList<>();
    /**
     * Formats with the default locale, so month names follow the device language.
     */
    public SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMMM, yyyy");
    public SimpleDateFormat parseFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * An empty string means no token has been fetched yet. authTokenExpiry is in seconds since the
     * epoch, the unit Firebase uses for getExpirationTimestamp, which is why the check divides
     * currentTimeMillis by 1000.
     */
    public String authToken = "";
    private long authTokenExpiry = 0;

    public SpecialDaysAdapter(Activity activity, List<SpecialDayModel> items) {
        this.specialDays = items;
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // Ids are stored as strings, and a non-numeric id throws NumberFormatException here.
        return Long.parseLong(specialDays.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return specialDays.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final SpecialDayModel specialDay = specialDays.get(position);
        final ViewHolder view = (ViewHolder) holder;
        // The last row hides its separator and every other row shows one.
        if (position == specialDays.size() - 1) {
            view.separator.setVisibility(View.GONE);
        } else {
            view.separator.setVisibility(View.VISIBLE);
        }

        String specialDate = Utils.getSpecialDate(specialDay.getDay());
        // id "1" is the built-in Valentine's day entry, which has a localized label and cannot be deleted
        view.tvLabel.setText(specialDay.getId().equals("1") ? activity.getString(R.string.valentine_day) : HtmlCompat.fromHtml(specialDay.getLabel(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        view.tvDaysLeft.setText(activity.getString(R.string.days_left, Utils.getDaysLeft(specialDate)));
        // A date that does not parse leaves tvSpecialDate unchanged, and no error is shown.
        try {
            view.tvSpecialDate.setText(displayFormat.format(Objects.requireNonNull(parseFormat.parse(specialDate))));
        } catch (Exception e) {

        }
        // The listener is cleared explicitly for id "1" because holders are reused, and a delete
        // listener bound for another row would otherwise stay on it.
        if (!specialDay.getId().equals("1")) {
            holder.itemView.setOnLongClickListener(view1 -> handleLongClick(specialDay, view1));
        } else {
            holder.itemView.setOnLongClickListener(null);
        }
    }

    /**
     * Returning true consumes the long press, so no regular click is delivered after it.
     */
    private boolean handleLongClick(SpecialDayModel specialDay, View view) {
        showDeleteDialog(specialDay);
        return true;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_specialdays_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Appends the item to the end of the list and animates only that insertion.
     */
    public void add(SpecialDayModel item) {
        specialDays.add(item);
        notifyItemInserted(specialDays.size() - 1);
    }

    /**
     * Removes the item by equals. The full refresh rebinds every row, so separators are recomputed
     * for the new last row.
     */
    public void remove(SpecialDayModel specialDayModel) {
        specialDays.remove(specialDayModel);
        notifyDataSetChanged();
    }

    public void showDeleteDialog(final SpecialDayModel model) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setView(activity.getLayoutInflater().inflate(R.layout.delete_specialday_dialog, null));
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // A cached token is reused only while it is non-empty and the current second is
                // before its expiry. For example, with an expiry of 1000 and a current second of
                // 999 it is reused, and at 1000 a new token is fetched.
                if (!authToken.isEmpty() && System.currentTimeMillis() / 1000 < authTokenExpiry) {
                    new DeleteSpecialDayTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authToken, model.getId());
                    remove(model);
                } else {
                    // no valid cached token: fetch a fresh one before deleting
                    FirebaseUser currentUser = LoveTestApp.getAuth().getCurrentUser();
                    if (currentUser != null) {
                        // Passing true forces a token refresh. Only success is handled, so if the
                        // fetch fails nothing is sent and the row stays.
                        currentUser.getIdToken(true)
                                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                    @Override
                                    public void onSuccess(GetTokenResult getTokenResult) {
                                        // Caches the fresh token and its expiry so later deletes
                                        // within its lifetime skip the fetch.
                                        authToken = getTokenResult.getToken();
                                        authTokenExpiry = getTokenResult.getExpirationTimestamp();
                                        new DeleteSpecialDayTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authToken, model.getId());
                                        remove(model);
                                    }
                                });
                    } else {
                        remove(model);
                    }
                }

                // The row is removed once the delete request is sent, without waiting for the server.
                // With no signed-in user, only the local row goes.
                dialogInterface.dismiss();
            }
        });
        // Cancel only closes the dialog, and the list is left unchanged.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Replaces the list reference, so later add and remove calls change the list passed in here.
     */
    public void submit(ArrayList<SpecialDayModel> specialDays) {
        this.specialDays = specialDays;
        notifyDataSetChanged();
    }

    /**
     * Inner holder that caches the label, date, days-left and separator views of one row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLabel, tvSpecialDate, tvDaysLeft;
        public View separator;

        public ViewHolder(View itemView) {
            super(itemView);
            this.separator = itemView.findViewById(R.id.separator);
            this.tvLabel = itemView.findViewById(R.id.label);
            this.tvDaysLeft = itemView.findViewById(R.id.days_left);
            this.tvSpecialDate = itemView.findViewById(R.id.special_date);
        }
    }
}
