/*
 * Shows a feed that mixes article cards with banner ad rows. The view type of each row is the
 * ordinal of its FeedModel type. Article rows show the title, text, relative date, category, like
 * count with a liked or unliked icon, a bookmark marker and a cover image loaded with Glide.
 * Tapping an article opens it in ArticleActivity. Ad rows load a new AdMob banner on each bind and
 * show it once it loads. They are also shown or hidden as the row attaches to or detaches from the
 * window.
 */
package com.torvovan.lovetest.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.activities.ArticleActivity;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.model.ArticleModel;
import com.torvovan.lovetest.model.FeedModel;
import com.torvovan.lovetest.utils.TimeAgo;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public ArrayList<FeedModel> feeds;

    /**
     * The two icons are loaded once in the constructor and shared by every article row.
     */
    public Drawable likedIcon;
    public Drawable unlikedIcon;

    public FeedAdapter(@NonNull Activity activity, ArrayList<FeedModel> feeds) {
        this.activity = activity;
        this.feeds = feeds;
        likedIcon = ContextCompat.getDrawable(activity, R.drawable.ic_liked);
        unlikedIcon = ContextCompat.getDrawable(activity, R.drawable.ic_like);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Only the Article ordinal gets the article layout. Every other type is inflated as an ad
        // row.
        if (type == FeedModel.FeedItemType.Article.ordinal()) {
            return new ArticleHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_feed, viewGroup, false));
        } else {
            return new AdHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_feed_ad, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        FeedModel feed = feeds.get(i);
        if (holder.getItemViewType() == FeedModel.FeedItemType.Article.ordinal()) {
            ArticleModel article = feed.getArticle();

            TimeAgo timeAgo = new TimeAgo(activity);
            ArticleHolder articleHolder = (ArticleHolder) holder;

            articleHolder.title.setText(article.getTitle());
            articleHolder.content.setText(article.getContent());
            articleHolder.date.setText(timeAgo.timeAgo(article.getDate()));
            articleHolder.category.setText(article.getCategory());
            // The like count is stored as a string and must parse as an integer before
            // Utils.formatBigNumber formats it. A value that is not numeric throws
            // NumberFormatException.
            articleHolder.likes.setText(Utils.formatBigNumber(Integer.valueOf(Integer.parseInt(article.getLikes()))));

            Glide.with(activity).load(article.getImage()).into(articleHolder.coverImage);

            // Marking the holder non-recyclable stops RecyclerView from reusing this article view
            // for another position.
            holder.setIsRecyclable(false);

            if (article.isLiked()) {
                articleHolder.likes.setCompoundDrawablesWithIntrinsicBounds(likedIcon, null, null, null);
            } else {
                articleHolder.likes.setCompoundDrawablesWithIntrinsicBounds(unlikedIcon, null, null, null);
            }

            // The article id string is parsed to an int for the local bookmark lookup. The marker
            // is only ever made visible here.
            if (CRUD.isBookmarked(activity, Integer.parseInt(article.getId()))) {
                articleHolder.bookmark.setVisibility(View.VISIBLE);
            }

            articleHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleActivity.newInstance(activity, article);
                }
            });

        } else {
            AdHolder adHolder = (AdHolder) holder;

            // A new request is built and loaded every time an ad row is bound.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // The listener reveals the banner only after an ad has actually loaded.
            adHolder.adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adHolder.adView.setVisibility(View.VISIBLE);
                }

            });

            adHolder.adView.loadAd(adRequest);
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is the feed item's index, and it matters only if stable ids are enabled.
        return feeds.get(i).getIndex();
    }

    @Override
    public int getItemViewType(int i) {
        return feeds.get(i).getType().ordinal();
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    public void submit(ArrayList<FeedModel> feeds) {
        this.feeds = feeds;
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Showing the ad on attach and hiding it on detach keeps the banner's visibility tied to
        // whether the row is on screen.
        if (holder.getItemViewType() == FeedModel.FeedItemType.Ad.ordinal()) {
            AdHolder adHolder = (AdHolder) holder;
            adHolder.adView.setVisibility(View.VISIBLE);
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == FeedModel.FeedItemType.Ad.ordinal()) {
            AdHolder adHolder = (AdHolder) holder;
            adHolder.adView.setVisibility(View.GONE);
        }
        super.onViewDetachedFromWindow(holder);
    }

    public static class ArticleHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView coverImage;
        public final AppCompatTextView category;
        public final AppCompatTextView date;
        public final AppCompatTextView title;
        public final AppCompatTextView content;
        public final AppCompatImageView bookmark;
        public final AppCompatTextView likes;
        public final View view;

        public ArticleHolder(View v) {
            super(v);
            coverImage = v.findViewById(R.id.cover_image);
            category = v.findViewById(R.id.category);
            date = v.findViewById(R.id.date);
            title = v.findViewById(R.id.title);
            content = v.findViewById(R.id.content);
            bookmark = v.findViewById(R.id.save_menu);
            likes = v.findViewById(R.id.likes);
            view = v;
        }
    }

    public static class AdHolder extends RecyclerView.ViewHolder {
        public final AdView adView;
        public final AppCompatTextView adText;
        public final View view;

        public AdHolder(View v) {
            super(v);
            adView = v.findViewById(R.id.adView);
            adText = v.findViewById(R.id.ad);
            view = v;
        }
    }
}
