/*
 * Shows sticker images from the app's stickers asset folder, one row per name in the given array,
 * and posts the chosen name on the default EventBus when a row is tapped. onCreateViewHolder
 * inflates a row holding one image view. onBindViewHolder picks a loader by file extension: PNG
 * and JPEG go through Glide from an asset URI, and anything else is parsed as SVG and handed to
 * Glide as a drawable. getStickerName and postStickerEvent are the steps that binding and clicking
 * share.
 */
package com.torvovan.lovetest.adapter;

import android.app.Activity;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.caverock.androidsvg.SVG;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.api.events.StickerSelectedEvent;
import com.torvovan.lovetest.utils.SvgSoftwareLayerSetter;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;

public class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.StickerHolder> {

    /**
     * Supplies the application context for Glide, the asset manager and the layout inflater.
     */
    public final Activity activity;
    /**
     * Asset file names relative to the stickers folder; the array length is the item count, and
     * positions index straight into it.
     */
    public final String[] stickers;

    public StickersAdapter(Activity activity, String[] stickers) {
        super();
        this.stickers = stickers;
        this.activity = activity;
        RequestBuilder<PictureDrawable> requestBuilder = Glide.with(activity.getApplicationContext())
                .as(PictureDrawable.class)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new SvgSoftwareLayerSetter());
    }

    /**
     * There is no bounds check, so an index outside the array throws, including the NO_POSITION
     * (-1) that a detached holder reports.
     */
    public final String getStickerName(int index) {
        return stickers[index];
    }

    /**
     * Each call posts a new StickerSelectedEvent carrying the name to the default EventBus.
     */
    public final void postStickerEvent(String name) {
        EventBus.getDefault().post(new StickerSelectedEvent(
                name
        ));
    }

    @Override
    public int getItemCount() {
        return stickers.length;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerHolder holder, int position) {
        // The holder's current adapter position is used here rather than the position parameter.
        int index = holder.getAbsoluteAdapterPosition();
        String sticker = getStickerName(index);
        // The extension is matched anywhere in the name, not only as a suffix, so a name such as
        // x.png.svg takes this asset-URI branch.
        if (sticker.contains(".png") || sticker.contains(".jpg")) {
            Glide.with(activity.getApplicationContext())
                    .load(Uri.parse("file:///android_asset/stickers/" + sticker))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.stickerImage);
        } else {
            // Any other sticker is an SVG asset, rendered to a drawable first
            try (InputStream in = activity.getAssets().open("stickers/" + sticker)) {
                SVG svg = SVG.getFromInputStream(in);
                // The whole SVG is drawn once into a Picture, PictureDrawable replays it when the
                // view draws, and Glide receives the finished drawable rather than a stream.
                Picture picture = svg.renderToPicture();
                PictureDrawable drawable = new PictureDrawable(picture);
                Glide.with(activity.getApplicationContext())
                        .load(drawable)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.stickerImage);
            } catch (Exception e) {
                // A missing asset or malformed SVG is only logged, and the image view keeps
                // whatever it showed before, possibly from a recycled row.
                e.printStackTrace();
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so the name matches the row even if items
                // shifted after binding.
                postStickerEvent(
                        getStickerName(holder.getAbsoluteAdapterPosition())
                );
            }
        });
    }

    @NonNull
    @Override
    public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.sticker_item, parent, false);
        return new StickerHolder(view);
    }

    /**
     * This is an inner class, so each holder keeps a reference to its adapter; its itemView field
     * shadows the inherited one and holds the same view.
     */
    public class StickerHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView stickerImage;
        public View itemView;

        public StickerHolder(@NonNull View itemView) {
            super(itemView);
            this.stickerImage = itemView.findViewById(R.id.sticker_image);
            this.itemView = itemView;
        }
    }

}
