/*
 * Lists notifications. Each row shows a title, a relative time, a type label, a cover image and a
 * background that marks read or unread. A tap marks the notification read, both in the model and
 * through CRUD.readNotification, and then acts on the type string. "horoscope" and "feed" show the
 * host's progress indicator and start an async task on the thread pool that gets the default
 * EventBus. "web" opens BrowserActivity with the notification's link. For the first two types the
 * tap casts the activity to NotificationsActivity, so this adapter needs that host. submit
 * replaces the whole list.
 */
package com.torvovan.lovetest.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.activities.BrowserActivity;
import com.torvovan.lovetest.activities.NotificationsActivity;
import com.torvovan.lovetest.api.ArticleTask;
import com.torvovan.lovetest.api.SingleHoroscopeTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.model.NotificationModel;
import com.torvovan.lovetest.model.User;
import com.torvovan.lovetest.utils.TimeAgo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

    public ArrayList<NotificationModel> notifications;
    public Activity activity;

    public NotificationAdapter(Activity activity, ArrayList<NotificationModel> data) {
        this.activity = activity;
        this.notifications = data;
    }

    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.item_notification_list, parent, false);
        return new NotificationHolder(v);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Builds a plain-text ACTION_SEND intent that carries the URL as its text. The caller has to
     * start it, for example through a chooser.
     */
    public Intent shareIntent(String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, url);
        return share;
    }

    /**
     * Swaps the list reference and rebinds every row; there is no item-level diff.
     */
    public void submit(ArrayList<NotificationModel> filteredFeeds) {
        this.notifications = filteredFeeds;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final NotificationHolder holder, int position) {
        final NotificationModel notification = notifications.get(position);
        TimeAgo timeAgo = new TimeAgo(activity);

        // Unread rows get the notif_bg color and read rows get white.
        if (!notification.isRead()) {
            holder.view.setBackgroundColor(ContextCompat.getColor(activity, R.color.notif_bg));
        } else {
            holder.view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        }

        holder.title.setText(notification.getTitle());
        holder.date.setText(timeAgo.timeAgo(notification.getCreated_at()));
        // "feed" gets the feed label and every other type gets the horoscope label. For types
        // other than horoscope and feed, the label is blanked again further down.
        holder.type.setText(notification.getType().equals("feed") ?
                activity.getString(R.string.feed) :
                activity.getString(R.string.horoscope));

        // getImage must be non-null because isEmpty is called on it. With an empty image, only
        // horoscope notifications load the built-in zodiac drawable; other types get no load.
        if (!notification.getImage().isEmpty()) {
            Glide.with(activity)
                    .load(notification.getImage())
                    .into(holder.coverImage);

        } else {
            if (notification.getType().equals("horoscope")) {
                Glide.with(activity).load(R.drawable.notif_zodiac).into(holder.coverImage);
            }
        }

        // Only the two types that have a label show the dot.
        if (notification.getType().equals("horoscope") || notification.getType().equals("feed")) {
            holder.dot.setVisibility(View.VISIBLE);
        } else {
            holder.dot.setVisibility(View.GONE);
            holder.type.setText("");
        }

        // RecyclerView will not reuse this holder for another position, so the colors and
        // visibilities set here stay with this row.
        holder.setIsRecyclable(false);

        // The separator is hidden on the last row only. For example, with 5 notifications,
        // position 4 has no separator.
        if (position < notifications.size() - 1) {
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The read state is set in the model before it is persisted, so a rebind also
                // shows white. The background is changed right away instead of waiting for a
                // rebind.
                if (!notification.isRead()) {
                    notification.setRead(true);
                    CRUD.readNotification(getActivity(), notification.getId());
                    holder.view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                }

                if (notification.getType().equals("horoscope")) {
                    NotificationsActivity act = ((NotificationsActivity) getActivity());
                    act.progress();
                    // getContent is sent as the horoscope request argument, together with the
                    // app's language code in upper case.
                    new SingleHoroscopeTask(EventBus.getDefault(), new APIWrapper())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    notification.getContent(),
                                    getActivity().getString(R.string.language_code).toUpperCase());
                }

                if (notification.getType().equals("feed")) {
                    NotificationsActivity act = ((NotificationsActivity) getActivity());
                    act.progress();
                    // Falls back to the string "user" when User.getInstance returns null. The uid
                    // is sent first, then the content and the language code.
                    String uid = User.getInstance(getActivity()) != null ? User.getInstance(getActivity()).getUid() : "user";
                    new ArticleTask(EventBus.getDefault(), new APIWrapper())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    uid,
                                    notification.getContent(),
                                    getActivity().getString(R.string.language_code).toUpperCase());
                }

                // "web" notifications open the link in the in-app browser and do not show the
                // progress indicator.
                if (notification.getType().equals("web")) {
                    BrowserActivity.newInstance(getActivity(), notification.getLink());
                }

            }
        });
    }

    public static class NotificationHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView coverImage;
        public final AppCompatTextView date;
        public final AppCompatTextView type;
        public final AppCompatTextView title;
        public final View dot;
        public final View separator;
        public final View view;

        public NotificationHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover);
            date = itemView.findViewById(R.id.date);
            type = itemView.findViewById(R.id.type);
            title = itemView.findViewById(R.id.title);
            dot = itemView.findViewById(R.id.dot);
            separator = itemView.findViewById(R.id.separator);
            view = itemView;
        }
    }
}
