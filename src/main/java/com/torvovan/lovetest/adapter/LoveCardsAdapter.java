/*
 * Shows love card images with paging. Position 0 is always a picture-select tile, the cards
 * follow, and a progress row is appended while the next page loads. lastItemViewDetector asks the
 * listener for the next page once the last item is fully visible. setLoading then adds the
 * progress row and sets the app-wide LoveTestApp.loading flag. The caller adds the new cards with
 * add and calls setLoaded, which removes the progress row, clears the flag and moves the page
 * counter on. Clicks on cards and on the select tile both go to one OnItemClickListener.
 */
package com.torvovan.lovetest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.model.LoveCardModel;

import java.util.ArrayList;
import java.util.List;

public class LoveCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static int CARDS_PAGE_SIZE = 8;

    /**
     * These match LoveCardModel.getViewType and decide which holder onCreateViewHolder builds.
     */
    public static final int VIEW_ITEM = 0;
    public static final int VIEW_PROGRESS = 1;
    public static final int VIEW_PICTURE = 2;

    public List<LoveCardModel> cards = new ArrayList<>();

    /**
     * This is the last page already loaded. It is 1 after a constructor call with any cards and 0
     * with none, and setLoaded increases it.
     */
    public int currentCardsPage = 0;

    public OnItemClickListener onItemClickListener;
    public OnLoadMoreListener onLoadMoreListener;

    public Context context;

    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, LoveCardModel cardsModel, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    public LoveCardsAdapter(Context context, List<LoveCardModel> cards) {
        // The picture-select placeholder is inserted ahead of the caller's cards, so every card
        // position is one more than its index in the list passed in.
        this.cards.add(new LoveCardModel("", "", "", "", VIEW_PICTURE));
        this.cards.addAll(cards);
        this.context = context;
        // For example, eight starting cards give nine items, so page 1 counts as loaded. An empty
        // list leaves only the placeholder and page 0.
        if (this.cards.size() > 1) {
            currentCardsPage = 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return cards.get(position).getViewType();
    }

    /**
     * Add card into the list.
     *
     * @param card card item.
     */
    public void add(LoveCardModel card) {
        // Cards whose view type is not VIEW_ITEM are dropped without being added.
        if (card.getViewType() == VIEW_ITEM) {
            cards.add(card);
            notifyItemInserted(cards.size() - 1);
        }
    }

    public int currentCardsPage() {
        return currentCardsPage;
    }

    /**
     * Reload list items.
     *
     * @param cards card items.
     */
    public void dataChanged(List<LoveCardModel> cards) {
        // The list is rebuilt with the placeholder first again. currentCardsPage is left
        // unchanged.
        this.cards.clear();
        this.cards.add(0, new LoveCardModel("", "", "", "", VIEW_PICTURE));
        this.cards.addAll(cards);
        notifyDataSetChanged();
    }

    public LoveCardModel getItem(int i) {
        return cards.get(i);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public void lastItemViewDetector(RecyclerView recyclerView) {
        // The cast requires a LinearLayoutManager or one of its subclasses, such as
        // GridLayoutManager.
        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        int lastPos = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        // A page is requested only when no load is running and the final item is fully visible.
        // For example, with nine items, page 1 loaded and position 8 in view, this calls
        // onLoadMore(2).
        if (!LoveTestApp.loading && lastPos == getItemCount() - 1 && onLoadMoreListener != null) {
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore(currentCardsPage + 1);
                setLoading();
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The card is looked up from the holder's absolute adapter position rather than the
        // position parameter.
        LoveCardModel c = cards.get(holder.getAbsoluteAdapterPosition());
        if (holder instanceof CardsViewHolder) {
            CardsViewHolder viewHolder = (CardsViewHolder) holder;
            Glide.with(context).load(c.getImage()).into(viewHolder.image);

            viewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read again at click time because items may have been
                    // inserted or removed since binding. NO_POSITION means the holder is no longer
                    // bound.
                    int position = holder.getAbsoluteAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(view, cards.get(position), position);
                    }
                }
            });
        } else if (holder instanceof SelectViewHolder) {
            SelectViewHolder viewHolder = (SelectViewHolder) holder;
            viewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // The select tile reports a null card and position 0, which is how the
                        // listener tells it apart from a card.
                        onItemClickListener.onItemClick(view, null, 0);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_love_cards, parent, false);
            vh = new CardsViewHolder(v);
        } else if (viewType == VIEW_PICTURE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_small_select_image, parent, false);
            vh = new SelectViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_small_progress, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    public void setLoaded() {
        LoveTestApp.loading = false;
        // Each progress row found is removed and notified, and currentCardsPage goes up by one for
        // each.
        for (int i = 0; i < getItemCount(); i++) {
            if (cards.get(i).getViewType() == VIEW_PROGRESS) {
                cards.remove(i);
                notifyItemRemoved(i);
                currentCardsPage++;
            }
        }
    }

    public void setLoading() {
        // The progress row is appended only when the list is not empty. LoveTestApp.loading stays
        // true until setLoaded clears it, which keeps lastItemViewDetector from asking for more
        // pages in the meantime.
        if (getItemCount() != 0) {
            cards.add(new LoveCardModel(VIEW_PROGRESS));
            notifyItemInserted(getItemCount() - 1);
            LoveTestApp.loading = true;
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    public class CardsViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        /**
         * Only image is looked up from the layout; icon is not assigned in the constructor.
         */
        public ImageView image, icon;

        public CardsViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;

        public SelectViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }
}
