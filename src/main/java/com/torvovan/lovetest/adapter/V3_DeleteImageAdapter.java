/*
 * Lists image thumbnails that Glide loads from URIs, each with a remove button, and reports taps
 * on that button to an optional OnItemClickListener. The adapter never removes anything itself.
 * The listener receives the tapped view, the URI and its index, and it is up to the owner to
 * change the uris list and notify the adapter.
 */
package com.torvovan.lovetest.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.model.MemoriesItem;

import java.util.ArrayList;

public class V3_DeleteImageAdapter extends RecyclerView.Adapter<V3_DeleteImageAdapter.ImageHolder> {
    public Activity activity;
    /**
     * Backs the rows directly; the caller's list object is kept, so changes the caller makes to it
     * appear after a notify call.
     */
    public ArrayList<Uri> uris;
    public OnItemClickListener itemClickListener;

    public V3_DeleteImageAdapter(Activity activity, ArrayList<Uri> uris) {
        this.activity = activity;
        this.uris = uris;
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, Uri selectedItem, int index);
    }

    /**
     * Rebinds every row from the uris field, which this method leaves as it is.
     */
    public void submit(ArrayList<MemoriesItem> memories) {
        this.uris = uris;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, @SuppressLint("RecyclerView") int position) {
        Glide.with(activity)
                .load(this.uris.get(position))
                .into(holder.thumbnail);

        // The index and URI sent are those of the bind-time position, so the owner must rebind
        // after changing the list to keep them matched to the visible rows.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on remove do nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, uris.get(position), position);
                }
            }
        });
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.v3_item_delete_image, parent, false);
        return new ImageHolder(view);
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView thumbnail;
        public final AppCompatImageView remove;
        public final View view;

        public ImageHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.thumbnail);
            this.remove = itemView.findViewById(R.id.remove);
            this.view = itemView;
        }

    }
}
