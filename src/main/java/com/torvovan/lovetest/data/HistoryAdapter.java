/*
 * RecyclerView adapter that binds each Love to an inflated history_item row. getItemCount and
 * onBindViewHolder read the caller's list live, so a caller that changes the list must call a
 * notify method for the rows to refresh.
 */
package com.torvovan.lovetest.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torvovan.lovetest.R;

import java.util.ArrayList;

/**
 * One row per saved love test: both names and the score. The list is kept by reference.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private FragmentActivity activity;
    private ArrayList<Love> loves;

    public HistoryAdapter(FragmentActivity activity, ArrayList<Love> loves) {
        this.activity = activity;
        this.loves = loves;
    }

    @Override
    public int getItemCount() {
        return loves.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are applied.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Love love = loves.get(position);
        // For example, names Anna and Tom with score 87 show "Anna & Tom" and "87%".
        holder.names.setText(love.getInput1() + " & " + love.getInput2());
        holder.pourcentage.setText(love.getPourcentage() + "%");
    }

    /**
     * Looks up the two TextViews once per inflated row, so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView names, pourcentage;

        public ViewHolder(View v) {
            super(v);
            names = v.findViewById(R.id.history_names);
            pourcentage = v.findViewById(R.id.history_pourcentage);
        }
    }
}
