/*
 * Shows love cards as rows with an image and a message, plus a progress row at the end while the
 * next page loads. Each model's getViewType picks its row: VIEW_ITEM inflates the card layout, and
 * any other value inflates the progress layout. For paging, the host calls lastItemViewDetector as
 * the list scrolls. When the last row is visible and no load is running, it advances the page,
 * calls the load-more listener and appends a progress row through setLoading. setLoaded later
 * clears the flag and drops that row. The loading flag and the page counter are static fields in
 * LoveTestApp that the rest of the app shares.
 */
package com.torvovan.lovetest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.model.LoveCardModel;

import java.util.ArrayList;
import java.util.List;

public class LoveCardsMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the values returned by getViewType. onCreateViewHolder builds a card only for
     * VIEW_ITEM and treats every other value as a progress row.
     */
    public static final int VIEW_ITEM = 0;
    public static final int VIEW_PROGRESS = 1;
    public OnItemClickListener itemClickListener;
    public Context context;
    /**
     * The constructor replaces this list with the caller's own list, so rows appended by
     * setLoading also show up in the caller's list.
     */
    public List<LoveCardModel> items = new ArrayList<>();
    public OnLoadMoreListener loadMoreListener;

    public interface OnItemClickListener {
        void onItemClick(View v, LoveCardModel obj, int pos);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    public LoveCardModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getViewType();
    }

    /**
     * The layout manager is cast to LinearLayoutManager, so any other manager throws
     * ClassCastException. For example, with 20 rows and a last visible position of 19, a load
     * starts unless LoveTestApp.loading is already true.
     */
    public void lastItemViewDetector(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPos = layoutManager.findLastVisibleItemPosition();
        if (!LoveTestApp.loading && lastPos == getItemCount() - 1) {
            if (loadMoreListener != null) {
                // Pre-increment means the listener gets the new page: current_page 1 becomes 2,
                // and 2 is passed.
                loadMoreListener.onLoadMore(++LoveTestApp.current_page);
                // Runs after onLoadMore so the loading flag blocks repeated triggers from later
                // scroll events until setLoaded. On an empty list the flag stays unchanged.
                setLoading();
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Progress rows fall through without binding, because their holder is a
        // ProgressViewHolder.
        LoveCardModel obj = items.get(position);
        if (holder instanceof CardsViewHolder) {
            CardsViewHolder view = (CardsViewHolder) holder;
            view.message.setText(obj.getMessage());
            Glide.with(context).load(obj.getImage()).into(view.image);

            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is the one captured when this row was last bound.
                        itemClickListener.onItemClick(v, items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_small_love_cards, parent, false);
            vh = new CardsViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_progress, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    public void setLoaded() {
        LoveTestApp.loading = false;
        // drop the progress rows added by setLoading()
        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i).getViewType() == VIEW_PROGRESS) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void setLoading() {
        if (getItemCount() != 0) {
            // The placeholder model is built with 1, the value of VIEW_PROGRESS, so
            // getItemViewType gives it a progress row.
            this.items.add(new LoveCardModel(1));
            notifyItemInserted(getItemCount() - 1);
            LoveTestApp.loading = true;
        }
    }

    public LoveCardsMainAdapter(Context context, List<LoveCardModel> items) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mLoadMoreListener) {
        this.loadMoreListener = mLoadMoreListener;
    }

    /**
     * Inner (non-static) holder that caches the card's image, message and clickable parent views.
     */
    public class CardsViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView message;
        public View lyt_parent;

        public CardsViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            message = (TextView) v.findViewById(R.id.message);
            lyt_parent = v.findViewById(R.id.lyt_parent);

        }
    }
}
