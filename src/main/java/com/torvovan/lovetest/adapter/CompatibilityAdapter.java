/*
 * Shows a list of labels as chips. Tapping a chip, or its text, while the host is a
 * HoroscopeDetailActivity selects the matching sign on that activity. It then starts a
 * DailyHoroscopeTask on the shared thread pool to fetch that sign's daily horoscope. `signs` runs
 * parallel to `items`: the label at index i pairs with the numeric sign string at the same index.
 * The task gets the default EventBus, and the request is built from `key`, the app language code
 * and the sign number.
 */
package com.torvovan.lovetest.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvovan.lovetest.HoroscopeDetailActivity;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.api.DailyHoroscopeTask;
import com.torvovan.lovetest.api.config.APIWrapper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CompatibilityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<String> items = new ArrayList<>();
    public Activity activity;
    /**
     * Each entry must parse as an integer. The sign index is read from it and sent as that value
     * plus one.
     */
    public String[] signs;
    public String key;

    public CompatibilityAdapter(Activity activity, List<String> items, String[] signs, String key) {
        this.items = items;
        this.signs = signs;
        this.key = key;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        String item = items.get(i);
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).text.setText(items.get(i));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap in any other host activity does nothing.
                    if (activity instanceof HoroscopeDetailActivity) {
                        ((HoroscopeDetailActivity) activity).setSign(Integer.parseInt(signs[i]));
                        DailyHoroscopeTask task = new DailyHoroscopeTask(EventBus.getDefault(), new APIWrapper());
                        // The parameters are passed in a fixed order: key, the upper-cased
                        // language_code resource, then the sign as a one-based number. For
                        // example, signs[i] "0" is sent as "1".
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                                key,
                                holder.itemView.getContext().getString(R.string.language_code).toUpperCase(),
                                String.valueOf(Integer.parseInt(signs[i]) + 1)
                        });
                    }
                }
            });
            ((ViewHolder) holder).text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity instanceof HoroscopeDetailActivity) {
                        ((HoroscopeDetailActivity) activity).setSign(Integer.parseInt(signs[i]));
                        DailyHoroscopeTask task = new DailyHoroscopeTask(EventBus.getDefault(), new APIWrapper());
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                                key,
                                holder.itemView.getContext().getString(R.string.language_code).toUpperCase(),
                                String.valueOf(Integer.parseInt(signs[i]) + 1)
                        });
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every view type uses the same chip layout, because the adapter does not override
        // getItemViewType.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v2_item_chip, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public ViewHolder(View v) {
            super(v);
            text = v.findViewById(R.id.text);
        }
    }
}
