/*
 * Shows full-size images for a list of MemoryImageModel entries, one per row, each loaded by Glide
 * from the entry's URL. A progress bar is shown while each request runs. onBindViewHolder makes
 * the bar visible before starting the load, and a RequestListener hides it again on success or
 * failure. The list passed to the constructor is held and read directly.
 */
package com.torvovan.lovetest.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.model.MemoriesItem;
import com.torvovan.lovetest.model.MemoryImageModel;

import java.util.ArrayList;

public class V3_FullImageAdapter extends RecyclerView.Adapter<V3_FullImageAdapter.ImageHolder> {

    public Activity activity;
    /**
     * The row count and the URL for each position come straight from this list.
     */
    public ArrayList<MemoryImageModel> items;

    public V3_FullImageAdapter(Activity activity, ArrayList<MemoryImageModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // Defers to the base implementation, so rows carry no stable ids.
        return super.getItemId(i);
    }


    /**
     * Rebinds every row from the items field as it stands.
     */
    public void submit(ArrayList<MemoriesItem> memories) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, @SuppressLint("RecyclerView") int position) {
        ImageHolder imageHolder = holder;
        // Reset to visible on every bind, because a recycled holder may have hidden it for an
        // earlier image.
        holder.progressBar.setVisibility(View.VISIBLE);
        Glide.with(activity.getApplicationContext())
                .load(this.items.get(position).getUrl())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The bar is hidden on failure too, so a broken URL does not leave the
                        // spinner running.
                        imageHolder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its own failure handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageHolder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide put the image into the view as usual.
                        return false;
                    }
                }).into(holder.imageContainer);
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.v3_full_image_item, parent, false);
        return new ImageHolder(view);
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView imageContainer;
        public final ProgressBar progressBar;
        public final View view;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            this.imageContainer = itemView.findViewById(R.id.img_container);
            this.progressBar = itemView.findViewById(R.id.progress);
            this.view = itemView;
        }

    }
}
