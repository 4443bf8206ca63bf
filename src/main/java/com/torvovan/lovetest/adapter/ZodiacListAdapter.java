/*
 * Feeds a ListView whose rows each show two zodiac signs side by side, each with a label, an image
 * and a clickable container. getView inflates a row layout only when no recycled view is offered,
 * and stores the looked-up children in a ViewHolder tag so recycled views skip findViewById. Each
 * bind attaches new FirstSignClickListener and SecondSignClickListener objects that get this
 * adapter and the row, so a tap knows which of the two signs was picked.
 */
package com.torvovan.lovetest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovan.lovetest.R;
import com.torvovan.lovetest.model.ZodiacModel;

import java.util.ArrayList;

import unnamed.FirstSignClickListener;
import unnamed.SecondSignClickListener;

public class ZodiacListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<Row> rows;
    /**
     * Points at the holder of the most recent getView call only; each view's own holder lives in
     * its tag.
     */
    public ViewHolder holder = null;

    public ZodiacListAdapter(Context context, ArrayList<Row> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem; callers reach them through the rows list or the
        // row passed to the listeners.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, e.g. the third row has id 2.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid = convertView;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is built once.
        if (grid == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.v2_zodiac_list_item, parent, false);

            holder = new ViewHolder();
            holder.labelOne = (TextView) grid.findViewById(R.id.tv_label_1);
            holder.labelTwo = (TextView) grid.findViewById(R.id.tv_label_2);
            holder.imageOne = (ImageView) grid.findViewById(R.id.iv_image_1);
            holder.imageTwo = (ImageView) grid.findViewById(R.id.iv_image_2);
            holder.layoutOne = (LinearLayout) grid.findViewById(R.id.lyt_parent_1);
            holder.layoutTwo = (LinearLayout) grid.findViewById(R.id.lyt_parent_2);
            grid.setTag(holder);
        } else {
            holder = (ViewHolder) grid.getTag();
        }
        // If a Row holds a null model, the NullPointerException is caught after the fields set so
        // far, and the view is returned half bound.
        try {
            Row row = rows.get(position);
            holder.labelOne.setText(row.getFirst().getName());
            holder.imageOne.setImageResource(row.getFirst().getImage());
            holder.labelTwo.setText(row.getSecond().getName());
            holder.imageTwo.setImageResource(row.getSecond().getImage());
            // Listeners are replaced on every bind, so a recycled view never keeps the row it
            // showed before.
            holder.layoutOne.setOnClickListener(new FirstSignClickListener(this, row));
            holder.layoutTwo.setOnClickListener(new SecondSignClickListener(this, row));

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return grid;
    }

    /**
     * Pairs two sign models that share one list line, first on one side and second on the other.
     */
    public static class Row {

        public ZodiacModel first;
        public ZodiacModel second;

        /**
         * @param first  first model
         * @param second second model
         */
        public Row(ZodiacModel first, ZodiacModel second) {
            this.first = first;
            this.second = second;
        }

        public ZodiacModel getFirst() {
            return first;
        }

        public ZodiacModel getSecond() {
            return second;
        }
    }

    private class ViewHolder {
        public TextView labelOne;
        public TextView labelTwo;
        public ImageView imageOne;
        public ImageView imageTwo;
        public LinearLayout layoutOne;
        public LinearLayout layoutTwo;
    }
}
