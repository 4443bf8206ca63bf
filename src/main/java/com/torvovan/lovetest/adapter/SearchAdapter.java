/*
 * Shows articles as compact list rows with a cover image, a title, a category and a relative date,
 * with a separator between rows. Tapping a row opens ArticleActivity for that article. submit
 * replaces the list and rebinds every row.
 */
package com.torvovan.lovetest.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.activities.ArticleActivity;
import com.torvovan.lovetest.model.ArticleModel;
import com.torvovan.lovetest.utils.TimeAgo;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ArticleHolder> {

    public ArrayList<ArticleModel> articles;
    public Activity activity;

    public SearchAdapter(Activity activity, ArrayList<ArticleModel> data) {
        this.activity = activity;
        this.articles = data;
    }

    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.item_feed_list, parent, false);
        return new ArticleHolder(v);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * Builds a plain-text ACTION_SEND intent that carries the URL as its text. The caller has to
     * start it.
     */
    public Intent shareIntent(String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, url);
        return share;
    }

    /**
     * Swaps the list reference; the call to notifyDataSetChanged makes every row rebind.
     */
    public void submit(ArrayList<ArticleModel> filteredFeeds) {
        this.articles = filteredFeeds;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ArticleHolder holder, int position) {
        final ArticleModel article = articles.get(position);
        TimeAgo timeAgo = new TimeAgo(activity);

        holder.title.setText(article.getTitle());
        holder.date.setText(timeAgo.timeAgo(article.getDate()));
        holder.category.setText(article.getCategory());

        // Glide loads the cover image asynchronously and scopes the load to the activity.
        Glide.with(activity).load(article.getImage()).into(holder.coverImage);

        // RecyclerView will not reuse this holder for another position, so the separator state set
        // below stays with this row.
        holder.setIsRecyclable(false);

        // Only the last row hides its separator. For example, with 3 results, position 2 has none.
        if (position < articles.size() - 1) {
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full article with the same model object that is shown in this row.
                ArticleActivity.newInstance(getActivity(), article);
            }
        });

    }

    public static class ArticleHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView coverImage;
        public final AppCompatTextView category;
        public final AppCompatTextView date;
        public final AppCompatTextView title;
        public final View separator;
        public final View view;

        public ArticleHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.cover);
            category = itemView.findViewById(R.id.category);
            date = itemView.findViewById(R.id.date);
            title = itemView.findViewById(R.id.title);
            separator = itemView.findViewById(R.id.separator);
            view = itemView;
        }
    }
}
