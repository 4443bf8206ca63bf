/*
 * Lists the user's custom truth-or-dare questions. A long press opens a confirmation dialog, and
 * confirming it deletes the question on the server through DeleteCustomQuestionTask and removes it
 * from the list. The delete request needs a Firebase ID token. The adapter reuses a cached token
 * while it has not expired, and otherwise first fetches a new one from the signed-in user.
 * `idToken` and `idTokenExpiry` hold this cache for the adapter's lifetime and are shared by all
 * deletes.
 */
package com.torvovan.lovetest.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.api.DeleteCustomQuestionTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.model.GameQuestionModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CustomQuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;

    public List<GameQuestionModel> questions = new ArrayList<>();
    /**
     * Caches the Firebase ID token. Empty means it has not been fetched yet. The first delete
     * fills it, and later deletes reuse it until it expires.
     */
    public String idToken = "";
    /**
     * Stored in seconds since the epoch, from GetTokenResult.getExpirationTimestamp, and compared
     * against the current time divided by 1000. The starting value 0 makes the first delete fetch
     * a token.
     */
    private long idTokenExpiry = 0;

    public CustomQuestionsAdapter(Activity activity, List<GameQuestionModel> questions) {
        this.questions = questions;
        this.activity = activity;
    }

    /**
     * Add a question to the list.
     *
     * @param question question to add.
     */
    public void add(GameQuestionModel question) {
        questions.add(question);
        // The new item goes at the end, so its position is the old size. For example, with two
        // questions the added one is inserted at index 2.
        notifyItemInserted(questions.size() - 1);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public long getItemId(int index) {
        // This returns the question's server id. RecyclerView uses it only when stable ids are
        // enabled on the adapter.
        return questions.get(index).getId();
    }

    /**
     * Handle main question item long click.
     *
     * @param question question item.
     * @return always true.
     */
    private boolean onQuestionLongClick(GameQuestionModel question, View view) {
        // Returning true consumes the long press, so no normal click follows it.
        showDeleteDialog(question);
        return true;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameQuestionModel question = questions.get(position);
        ViewHolder itemHolder = (ViewHolder) holder;
        // The last row hides its divider, and the else branch resets it for recycled holders.
        if (position == questions.size() - 1) {
            itemHolder.separator.setVisibility(View.GONE);
        } else {
            itemHolder.separator.setVisibility(View.VISIBLE);
        }
        // A type of 1 shows the truth label, and any other value shows the dare label.
        itemHolder.tvType.setText(question.getType() == 1 ? activity.getString(R.string.truth) : activity.getString(R.string.dare));
        itemHolder.tvQuestion.setText(question.getQuestion());

        // The lambda captures the question bound at this moment. A recycled holder gets a new
        // listener each time it is bound.
        holder.itemView.setOnLongClickListener((view -> onQuestionLongClick(question, view)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_couple_game_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Remove question item from list.
     *
     * @param question question item to remove.
     */
    public void remove(GameQuestionModel question) {
        // List.remove(Object) finds the question through GameQuestionModel's equals. A full
        // refresh also re-evaluates which row is last, and so which divider is hidden.
        questions.remove(question);
        notifyDataSetChanged();
    }

    /**
     * Show delete question dialog.
     */
    public void showDeleteDialog(GameQuestionModel question) {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity);
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.delete_specialday_dialog, null));
        dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cached token is used only when one is present and the current time in
                // seconds is still before its expiry. Otherwise the code fetches a new one.
                if (!idToken.isEmpty() && System.currentTimeMillis() / 1000 < idTokenExpiry) {
                    DeleteCustomQuestionTask deleteQuestionTask = new DeleteCustomQuestionTask(EventBus.getDefault(), new APIWrapper());
                    deleteQuestionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                            idToken,
                            String.valueOf(question.getId()),
                    });
                } else {
                    FirebaseUser user = LoveTestApp.getAuth().getCurrentUser();
                    if (user != null) {
                        // Passing true forces a token refresh. Only a success listener is
                        // attached, so if the fetch fails no delete request is sent. With no
                        // signed-in user, nothing is sent at all.
                        user.getIdToken(true)
                                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                    @Override
                                    public void onSuccess(GetTokenResult result) {
                                        // The fresh token and its expiry are cached so the next
                                        // deletes can skip the fetch.
                                        idToken = result.getToken();
                                        idTokenExpiry = result.getExpirationTimestamp();
                                        DeleteCustomQuestionTask deleteQuestionTask = new DeleteCustomQuestionTask(EventBus.getDefault(), new APIWrapper());
                                        deleteQuestionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                                                idToken,
                                                String.valueOf(question.getId()),
                                        });
                                    }
                                });
                    }
                }
                // The row is removed from the list right away, without waiting for the token fetch
                // or the delete task to finish.
                remove(question);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reload list items.
     *
     * @param questions new question items.
     */
    public void submit(ArrayList<GameQuestionModel> questions) {
        // The passed list replaces the adapter's reference, and later add or remove calls change
        // that list.
        this.questions = questions;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View separator;
        public TextView tvType;
        public TextView tvQuestion;

        public ViewHolder(View v) {
            super(v);
            separator = v.findViewById(R.id.separator);
            tvType = v.findViewById(R.id.type);
            tvQuestion = v.findViewById(R.id.question);
        }
    }
}
