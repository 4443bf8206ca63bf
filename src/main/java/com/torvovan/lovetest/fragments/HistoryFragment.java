/*
 * Shows the saved history of past results in a list and lets the user clear it. onCreateView wires
 * the RecyclerView to an adapter built on the shared loves list and schedules the first load 500
 * ms later. The lifecycle callbacks cancel or re-post that pending load. setupLove empties the
 * list, reads all rows through CRUD in an AsyncTask off the UI thread, then fills the list on the
 * UI thread and switches the empty view and progress bar. The clear-history action view deletes
 * through the content resolver and then calls setupLove again.
 */
package com.torvovan.lovetest.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;

import com.torvovan.lovetest.R;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.data.HistoryAdapter;
import com.torvovan.lovetest.data.Love;
import com.torvovan.lovetest.data.LoveContract;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {

    private ProgressBar progressBar;
    private ViewStub emptyView;
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private ArrayList<Love> loves = new ArrayList<>();
    /**
     * True from onCreateView until the delayed first load actually runs; onResume re-posts the
     * load only while this is set.
     */
    private boolean firstLoadPending;
    private final Runnable firstLoad = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before loading, so a later resume does not schedule a second
            // initial load.
            firstLoadPending = false;
            setupLove();
        }
    };

    @Override
    public void onStop() {
        // Drops every pending callback on this handler, including firstLoad, so no load starts
        // while the fragment is stopped.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.activity_history, menu);
        super.onCreateOptionsMenu(menu, inflater);

        final MenuItem actionData = menu.findItem(R.id.action_clear_history);
        // With a custom action view, taps go to the view's own listeners below rather than to
        // onOptionsItemSelected.
        actionData.setActionView(R.layout.no_toast_history);
        actionData.getActionView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        actionData.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setMessage(getString(R.string.clear_history));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Null selection and selection args are passed, so the provider
                            // receives no filter for the history URI.
                            getActivity().getContentResolver().delete(LoveContract.HistoryEntry.CONTENT_URI, null, null);//delete from database
                        } catch (SQLiteException sql) {
                        }
                        // Runs even when the delete threw SQLiteException, so the list always
                        // reflects whatever the table now holds.
                        setupLove();
                    }
                });
                alertDialog.show();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstLoadPending) {
            // Removing before posting keeps at most one copy of firstLoad queued if onResume runs
            // more than once.
            handler.removeCallbacks(firstLoad);
            handler.postDelayed(firstLoad, 500);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.history_fragment, container, false);
        ( (AppCompatActivity) getActivity() ).getSupportActionBar().setTitle(R.string.history);
        // Get a reference to the RecyclerView, and attach this adapter to it.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        emptyView = (ViewStub) rootView.findViewById(android.R.id.empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter is given the same list that setupLove clears and refills, so each change is
        // followed by notifyDataSetChanged.
        adapter = new HistoryAdapter(getActivity(), loves);
        recyclerView.setAdapter(adapter);
        // The first load waits 500 ms. If the fragment pauses or stops before then, onPause/onStop
        // remove this callback and onResume posts it again.
        firstLoadPending = true;
        handler.postDelayed(firstLoad, 500);
        return rootView;
    }

    public void setupLove() {
        // Emptying and notifying first stops the adapter from showing stale rows while the
        // background read runs.
        loves.clear();
        adapter.notifyDataSetChanged();
        new AsyncTask<Void, Void, Boolean>() {
            // Rows are collected here on the worker thread and only merged into loves on the UI
            // thread, so the adapter's list is never touched off the main thread.
            private final ArrayList<Love> rows = new ArrayList<>();

            @Override
            protected Boolean doInBackground(Void... params) {
                return loadLoves(params);
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                showLoves(loaded);
            }

            protected Boolean loadLoves(Void... params) {
                boolean loaded = true;
                try {
                    // Any exception during the read marks the load as failed; rows added before
                    // the exception are still kept in rows.
                    for(Love love : CRUD.getLoves(getActivity())) {
                        rows.add(love);
                    }
                } catch (Exception e) {
                    loaded = false;
                }

                return loaded;
            }

            protected void showLoves(Boolean loaded) {
                // Called from onPostExecute on the UI thread; it appends rows even after a failed
                // load, then updates the empty view only when loaded is true.
                super.onPostExecute(loaded);
                // After a failed load the empty view keeps its previous state.
                loves.addAll(rows);
                adapter.notifyDataSetChanged();
                if (loaded) {
                    // For example, a successful read of zero rows shows the empty view, and three
                    // rows hide it.
                    if (loves.size() < 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }

                // The progress bar is hidden after every load, whether it succeeded or failed.
                progressBar.setVisibility(View.GONE);
            }

        }.execute();

    }
}
