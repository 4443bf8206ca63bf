/*
 * Shows related articles as cards. Each card has a cover image, a title, the content, a relative
 * date, a category and a like count with a like or liked icon. Tapping a card opens
 * ArticleActivity for that article. The two icons are loaded once in the constructor and reused by
 * every row. submit replaces the list and rebinds every row.
 */
package com.torvovan.lovetest.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.activities.ArticleActivity;
import com.torvovan.lovetest.model.ArticleModel;
import com.torvovan.lovetest.utils.TimeAgo;

import java.util.ArrayList;

public class RelatedFeedAdapter extends RecyclerView.Adapter<RelatedFeedAdapter.ArticleHolder> {

    public ArrayList<ArticleModel> articles;
    public Activity activity;
    /**
     * One Drawable instance is shared by all rows that show the liked state. likeIcon is shared
     * the same way by rows that are not liked.
     */
    public Drawable likedIcon;
    public Drawable likeIcon;

    public RelatedFeedAdapter(Activity activity, ArrayList<ArticleModel> data) {
        this.activity = activity;
        this.articles = data;
        likedIcon = ContextCompat.getDrawable(activity, R.drawable.ic_liked);
        likeIcon = ContextCompat.getDrawable(activity, R.drawable.ic_like);
    }

    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.item_feed, parent, false);
        return new ArticleHolder(v);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public void submit(ArrayList<ArticleModel> filteredFeeds) {
        this.articles = filteredFeeds;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ArticleHolder holder, int position) {
        final ArticleModel article = articles.get(position);
        // A new TimeAgo is created on each bind and used to turn the article date into relative
        // text.
        TimeAgo timeAgo = new TimeAgo(activity);

        holder.title.setText(article.getTitle());
        holder.content.setText(article.getContent());
        holder.date.setText(timeAgo.timeAgo(article.getDate()));
        holder.category.setText(article.getCategory());

        Glide.with(activity)
                .load(article.getImage())
                .into(holder.coverImage);

        // RecyclerView will not reuse this holder for another position, so each row keeps the
        // views it bound.
        holder.setIsRecyclable(false);

        // The like count is stored as a string and parsed here. A non-numeric value throws
        // NumberFormatException during bind. The parsed int goes through Utils.formatBigNumber for
        // display.
        holder.likes.setText(Utils.formatBigNumber(Integer.parseInt(article.getLikes())));

        // The icon is drawn at the start side of the likes text, and both states set it so the row
        // always shows one icon.
        if (article.isLiked()) {
            holder.likes.setCompoundDrawablesWithIntrinsicBounds(likedIcon, null, null, null);
        } else {
            holder.likes.setCompoundDrawablesWithIntrinsicBounds(likeIcon, null, null, null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole article model to ArticleActivity.newInstance.
                ArticleActivity.newInstance(getActivity(), article);
            }
        });

    }

    /**
     * Caches the views of one item_feed row. itemView is also kept in view.
     */
    public static class ArticleHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView coverImage;
        public final AppCompatTextView category;
        public final AppCompatTextView date;
        public final AppCompatTextView title;
        public final AppCompatTextView content;
        public final AppCompatTextView likes;
        public final AppCompatImageView bookmark;
        public final View view;

        public ArticleHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.cover_image);
            category = itemView.findViewById(R.id.category);
            date = itemView.findViewById(R.id.date);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            bookmark = itemView.findViewById(R.id.save_menu);
            likes = itemView.findViewById(R.id.likes);
            view = itemView;
        }
    }
}
