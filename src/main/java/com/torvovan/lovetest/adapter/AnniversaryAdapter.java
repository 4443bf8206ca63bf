/*
 * Shows a list of anniversaries. Each row has its anniversary number, the days left until it, and
 * its date in long form. The list is the one the caller passes in, and rows are bound straight
 * from it by position.
 */
package com.torvovan.lovetest.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvovan.lovetest.R;
import com.torvovan.lovetest.model.AnniversaryModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AnniversaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public List<AnniversaryModel> anniversaries = new ArrayList<>();
    /**
     * The pattern gives a two-digit day, the full month name in the device's default locale, a
     * comma and a four-digit year. The formatter is shared by every row.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM, yyyy");

    /**
     * The adapter keeps the caller's list itself rather than a copy, so changes to that list show
     * up only after a notify call.
     */
    public AnniversaryAdapter(Activity activity, List<AnniversaryModel> anniversaries) {
        this.anniversaries = anniversaries;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return anniversaries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnniversaryModel anniversary = anniversaries.get(position);
        ViewHolder itemHolder = (ViewHolder) holder;
        // The divider is hidden only on the last row. Recycled holders keep their old visibility,
        // so the else branch must set it back to visible.
        if (position == anniversaries.size() - 1) {
            itemHolder.separator.setVisibility(View.GONE);
        } else {
            itemHolder.separator.setVisibility(View.VISIBLE);
        }
        // Both strings are format resources filled with a number from the model, so their wording
        // comes from the localized resources.
        itemHolder.years.setText(activity.getString(R.string.time_ago_years, anniversary.getAnniversary()));
        itemHolder.daysLeft.setText(activity.getString(R.string.days_left, anniversary.getDaysLeft()));
        String _date = dateFormat.format(anniversary.getDate());
        itemHolder.anniversaryDate.setText(_date);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches item views
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_anniversary_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View separator;
        public TextView years, daysLeft, anniversaryDate;

        public ViewHolder(View v) {
            super(v);
            separator = v.findViewById(R.id.separator);
            years = v.findViewById(R.id.years);
            daysLeft = v.findViewById(R.id.days_left);
            anniversaryDate = v.findViewById(R.id.anniversary_date);
        }
    }
}
