/*
 * Drives a paged feed of memories mixed with banner-ad rows and a trailing progress row. Each
 * MemoriesItem maps to a view type: its Ad or Progress ordinal, or 100 to 103 for a memory, chosen
 * by image count. onCreateViewHolder turns that type back into a layout and holder. Paging state
 * lives in the static fields LoveTestApp.loading and current_memories_page. lastItemViewDetector
 * asks OnLoadMoreListener for the next page and calls setLoading to append a Progress item;
 * setLoaded later removes that item and advances the page; submit resets the page to 1. Tapping a
 * memory opens V3_FullImageActivity for a result.
 */
package com.torvovan.lovetest.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.activities.V3_FullImageActivity;
import com.torvovan.lovetest.model.MemoriesItem;
import com.torvovan.lovetest.model.MemoryModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class V3_MemoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public ArrayList<MemoriesItem> memories;
    /**
     * Parses each memory's created string, which must match yyyy-MM-dd HH:mm:ss.
     */
    public SimpleDateFormat timestampFormat;
    /**
     * The display format for the date label: two-digit day, short month name and four-digit year,
     * in the default locale.
     */
    public SimpleDateFormat dayFormat;
    public LoveCardsMainAdapter.OnItemClickListener itemClickListener;
    public OnLoadMoreListener onLoadMoreListener;


    public V3_MemoriesAdapter(Activity activity, ArrayList<MemoriesItem> memories) {
        this.timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.dayFormat = new SimpleDateFormat("dd MMM yyyy");
        this.activity = activity;
        this.memories = memories;
    }

    /**
     * Only Ad items are appended and announced as an insert at the end; an item of any other type
     * is dropped.
     */
    public void add(MemoriesItem item) {
        if (item.getType() == MemoriesItem.MemoryItemType.Ad) {
            memories.add(item);
            notifyItemInserted(memories.size() - 1);
        }
    }

    /**
     * Any item type is accepted here, followed by a full rebind.
     */
    public void addAll(ArrayList<MemoriesItem> items) {
        memories.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return memories.size();
    }

    @Override
    public long getItemId(int i) {
        // The item's stored index serves as its id.
        return memories.get(i).getIndex();
    }

    @Override
    public int getItemViewType(int position) {
        MemoriesItem item = memories.get(position);
        int type = item.getType().ordinal();
        // Memory items map to 100..103 by their number of images
        if (type == MemoriesItem.MemoryItemType.Memory.ordinal()) {
            type = 100;
            // Any count other than 2, 3 or 4 keeps type 100, so a memory with five images uses the
            // single-image layout.
            if (item.getMemory().countImages() == 2) {
                type = 101;
            } else if (item.getMemory().countImages() == 3) {
                type = 102;
            } else if (item.getMemory().countImages() == 4) {
                type = 103;
            }
        }
        return type;
    }

    /**
     * Requests the next page when no load is running and the last completely visible row is the
     * final item; with current_memories_page at 3, it asks for page 4.
     */
    public void lastItemViewDetector(RecyclerView recyclerView) {
        // Throws ClassCastException unless the RecyclerView's layout manager is a
        // LinearLayoutManager or one of its subclasses.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
        // With an empty list, the last visible position is NO_POSITION (-1), which equals
        // getItemCount() - 1, so onLoadMore fires, yet setLoading adds nothing and leaves loading
        // false.
        if (!LoveTestApp.loading && lastPos == getItemCount() - 1) {
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore(LoveTestApp.current_memories_page + 1);
                // setLoading sets LoveTestApp.loading, which stops later calls from requesting
                // again until setLoaded clears it.
                setLoading();
            }
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, @SuppressLint("RecyclerView") int position) {
        // Every bind sends a fresh AdRequest; the AdView is made visible only from onAdLoaded, so
        // a failed load leaves its visibility unchanged.
        if (h.getItemViewType() == MemoriesItem.MemoryItemType.Ad.ordinal()) {
            AdHolder holder = (AdHolder) h;
            AdRequest adRequest = new AdRequest.Builder().build();
            holder.adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    holder.adView.setVisibility(View.VISIBLE);
                }
            });
            holder.adView.loadAd(adRequest);
        } else if (h.getItemViewType() != MemoriesItem.MemoryItemType.Progress.ordinal()) {

            // The memory's stored index, captured for the click intent below; it can differ from
            // the adapter position.
            int index = memories.get(position).getIndex();
            MemoryModel memory = memories.get(position).getMemory();
            MemoriesHolder holder = (MemoriesHolder) h;
            holder.text.setText(memory.getPost());
            try {
                // Reformats the created timestamp for display; if parsing fails, the label keeps
                // its previous text, which may come from a recycled row.
                holder.date.setText(dayFormat.format(timestampFormat.parse(memory.getCreated())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Both connector views are reset to visible because holders are recycled; view0 is
            // then hidden only on the first row.
            holder.view0.setVisibility(View.VISIBLE);
            holder.view3.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.view0.setVisibility(View.INVISIBLE);
            }
            // Every memory row needs at least one image, since get(0) throws on an empty image
            // list.
            Glide.with(activity)
                    .load(memory.getImages().get(0).getUrl())
                    .into(holder.coverImage);
            // Each extra slot is filled only when the layout has it and the memory has enough
            // images; coverImage2 exists only for types 101 and above.
            if (memory.countImages() >= 2 && holder.coverImage2 != null) {
                Glide.with(activity)
                        .load(memory.getImages().get(1).getUrl())
                        .into(holder.coverImage2);
            }
            if (memory.countImages() >= 3 && holder.coverImage3 != null) {
                Glide.with(activity)
                        .load(memory.getImages().get(2).getUrl())
                        .into(holder.coverImage3);
            }
            if (memory.countImages() >= 4 && holder.coverImage4 != null) {
                Glide.with(activity)
                        .load(memory.getImages().get(3).getUrl())
                        .into(holder.coverImage4);
            }
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, V3_FullImageActivity.class);
                    intent.putExtra("MEMORY_INDEX_EXTRA", index);
                    intent.putExtra("MEMORY_EXTRA", memory);
                    // Opens the full-screen viewer with the memory and its index; the activity
                    // receives the outcome under Utils.REQUEST_FULL_SCREEN.
                    activity.startActivityForResult(intent, Utils.REQUEST_FULL_SCREEN);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Indexed by viewType - 100: type 100 gives v3_memories_item, and 102 gives
        // v3_memories_item_3.
        Integer[] types = new Integer[]{
                R.layout.v3_memories_item,
                R.layout.v3_memories_item_2,
                R.layout.v3_memories_item_3,
                R.layout.v3_memories_item_4
        };
        if (viewType == MemoriesItem.MemoryItemType.Ad.ordinal()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.v3_item_memory_ad, parent, false);
            return new AdHolder(view);
        } else if (viewType == MemoriesItem.MemoryItemType.Progress.ordinal()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.v3_item_memories_progress, parent, false);
            return new ProgressViewHolder(view);
        }
        // Any type other than Ad, Progress or 100 to 103 produces an index outside the array and
        // throws.
        View view = LayoutInflater.from(activity).inflate(types[viewType - 100], parent, false);
        return new MemoriesHolder(view, viewType);
    }

    /**
     * Calling intValue() selects ArrayList.remove(int), by position, rather than remove(Object);
     * negative positions are not checked.
     */
    public void remove(Integer position) {
        if (position < memories.size()) {
            memories.remove(position.intValue());
            notifyItemRemoved(position);
        }
    }

    /**
     * Clears the loading flag and drops each Progress row, advancing current_memories_page once
     * per removed row; with one trailing progress row, page 1 becomes page 2.
     */
    public void setLoaded() {
        LoveTestApp.loading = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (memories.get(i).getType() == MemoriesItem.MemoryItemType.Progress) {
                memories.remove(i);
                notifyItemRemoved(i);
                LoveTestApp.current_memories_page++;
            }
        }
    }

    /**
     * The new Progress item gets the current size as its index, which is its own position; an
     * empty list gets no progress row, and loading stays false.
     */
    public void setLoading() {
        if (getItemCount() != 0) {
            memories.add(new MemoriesItem(getItemCount(), null, MemoriesItem.MemoryItemType.Progress));
            notifyItemInserted(getItemCount() - 1);
            LoveTestApp.loading = true;
        }
    }

    public void setOnItemClickListener(LoveCardsMainAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }


    /**
     * Replaces the list object and restarts paging at page 1, so the next load-more request asks
     * for page 2.
     */
    public void submit(ArrayList<MemoriesItem> memories) {
        this.memories = memories;
        notifyDataSetChanged();
        LoveTestApp.current_memories_page = 1;
    }

    public interface OnLoadMoreListener {
        public void onLoadMore(int nextPage);
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, MemoriesItem selectedItem, int index);
    }

    /**
     * The type decides which image slots are looked up: 100 finds only image_1 and 103 finds all
     * four; slots that are not looked up stay null.
     */
    public static class MemoriesHolder extends RecyclerView.ViewHolder {

        public final AppCompatTextView text;
        public final AppCompatTextView date;
        public final View view;
        public final View view0;
        public final View view3;
        public final AppCompatImageView coverImage;
        public AppCompatImageView coverImage2 = null;
        public AppCompatImageView coverImage3 = null;
        public AppCompatImageView coverImage4 = null;

        public MemoriesHolder(View itemView, int type) {
            super(itemView);

            this.view0 = itemView.findViewById(R.id.view_0);
            this.view3 = itemView.findViewById(R.id.view_3);

            this.text = itemView.findViewById(R.id.text);
            this.date = itemView.findViewById(R.id.date);

            this.coverImage = itemView.findViewById(R.id.image_1);

            if (type >= 101) {
                this.coverImage2 = itemView.findViewById(R.id.image_2);
            }
            if (type >= 102) {
                this.coverImage3 = itemView.findViewById(R.id.image_3);
            }
            if (type >= 103) {
                this.coverImage4 = itemView.findViewById(R.id.image_4);
            }
            this.view = itemView;
        }

    }

    /**
     * Binding calls adView without a null check, so v3_item_memory_ad must contain the adView id.
     */
    public static class AdHolder extends RecyclerView.ViewHolder {
        public final AdView adView;
        public final AppCompatTextView adText;
        public final View view;

        public AdHolder(View itemView) {
            super(itemView);
            this.adView = itemView.findViewById(R.id.adView);
            this.adText = itemView.findViewById(R.id.ad);
            this.view = itemView;
        }

    }
}
