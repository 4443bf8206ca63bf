/*
 * Renders a list of text labels and keeps one of them highlighted. selectedPosition is the only
 * state. A tap stores the tapped row's position there, posts a CardsBottomMenuSelectedEvent with
 * that position to the default EventBus and rebinds every row. setSelectedMenu moves the highlight
 * from code without posting anything. onBindViewHolder compares each row with selectedPosition to
 * choose its colours and background.
 */
package com.torvovan.lovetest.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvovan.lovetest.R;
import com.torvovan.lovetest.api.events.CardsBottomMenuSelectedEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class V3_BottomMenuAdapter extends RecyclerView.Adapter<V3_BottomMenuAdapter.MenuHolder> {

    public Activity activity;
    public ArrayList<String> items;
    /**
     * Starts at 0, so the first label is highlighted until a tap or setSelectedMenu changes it; a
     * value outside the list highlights no row.
     */
    public int selectedPosition = 0;

    public V3_BottomMenuAdapter(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
    }

    private void onMenuItemClicked(@NonNull MenuHolder holder, View view) {
        selectedPosition = holder.getAbsoluteAdapterPosition();

        EventBus.getDefault().post(new CardsBottomMenuSelectedEvent(holder.getAbsoluteAdapterPosition()));

        // A full rebind redraws both the previously highlighted row and the newly selected one.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    /**
     * Unlike a tap, this posts no event, so subscribers are not told about the change.
     */
    public void setSelectedMenu(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.label.setText(items.get(position));

        // Both branches set the text colour and the background, because a recycled holder may
        // still show the other state.
        if (position != selectedPosition) {
            holder.view.setBackground(null);
            holder.label.setTextColor(ContextCompat.getColor(activity, R.color.grey_80));
        } else {
            holder.label.setTextColor(ContextCompat.getColor(activity, R.color.white));
            holder.view.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_bottom_menu));
        }
        {
            // The click handler reads the holder's position at tap time, not the position this row
            // was bound with.
            holder.view.setOnClickListener(v -> {
                V3_BottomMenuAdapter.this.onMenuItemClicked(holder, v);
            });
        }
    }

    @NonNull
    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.v3_item_lovecards_menu, parent, false);
        return new MenuHolder(view);
    }

    public static class MenuHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView label;
        public final View view;

        public MenuHolder(@NonNull View itemView) {
            super(itemView);
            this.label = itemView.findViewById(R.id.label);
            this.view = itemView;
        }

    }
}
