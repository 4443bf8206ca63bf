/*
 * Shows one quiz question with three answers, using data that arrives in an InitQuizzEvent. The
 * event handler stores the question data in fields and calls initQuizz. initQuizz fades the
 * answers out, shows loading dots, and after 1000 ms fills in the texts; each answer then fades
 * back in 400 ms later. Tapping an answer posts a QuizzResponseEvent carrying the question index
 * and that answer's score, and highlights the choice. The fragment listens on the bus only between
 * onStart and onStop. onStop cancels a pending reveal, and onStart restarts it.
 */
package com.torvovan.lovetest.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torvovan.lovetest.R;
import com.torvovan.lovetest.api.events.InitQuizzEvent;
import com.torvovan.lovetest.api.events.QuizzResponseEvent;
import com.torvovan.lovetest.utils.ViewAnimation;
import com.torvovan.lovetest.utils.ViewLoadingDotsGrow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuizzFragment extends Fragment {

    public ViewLoadingDotsGrow loadingProgress;

    public TextView countView;
    public TextView questionView;
    public TextView answer0View;
    public TextView answer1View;
    public TextView answer2View;

    public LinearLayout scoreLayout0;
    public LinearLayout scoreLayout1;
    public LinearLayout scoreLayout2;
    /**
     * The three arrays are parallel: position i holds the layout, background and check mark for
     * answer i.
     */
    public LinearLayout[] scoreLayouts;

    public ImageView scoreBg0;
    public ImageView scoreBg1;
    public ImageView scoreBg2;
    public ImageView[] scoreBgs;

    public ImageView scoreSelection0;
    public ImageView scoreSelection1;
    public ImageView scoreSelection2;
    public ImageView[] scoreSelections;

    /**
     * The reveal is scheduled on this handler so that onStop can cancel it.
     */
    public Handler handler = new Handler();
    /**
     * This flag is true from scheduling until the reveal runs. If onStop cancels the reveal, the
     * flag stays true and onStart redraws the question.
     */
    private boolean revealPending;
    public String question;
    /**
     * reponses and scores are parallel arrays. The code reads positions 0 to 2 of reponses, and
     * the tapped position of scores.
     */
    public String[] reponses;
    public int[] scores;
    /**
     * index is zero-based and displayed one higher: index 2 with total 10 shows "3/10".
     */
    public int index;
    public int total;

    public void initQuizz() {

        countView.setText("");
        questionView.setText("");

        for (int i = 0; i < 3; i++) {
            ViewAnimation.fadeOut(scoreLayouts[i]);
        }

        // Show the loading dots briefly, then reveal the question and answers
        loadingProgress.setVisibility(View.VISIBLE);
        revealPending = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                revealPending = false;
                loadingProgress.setVisibility(View.GONE);
                countView.setText((index+1)+"/"+total);
                questionView.setText(question);
                answer0View.setText(reponses[0]);
                answer1View.setText(reponses[1]);
                answer2View.setText(reponses[2]);

                for (int i = 0; i < 3; i++) {
                    scoreSelections[i].setVisibility(View.INVISIBLE);
                    scoreBgs[i].setImageResource(R.drawable.bg_selection);
                    // The loop variable is copied so the anonymous Runnable can capture it.
                    int j = i;
                    // These fade-ins run on a new Handler rather than the field, so
                    // removeCallbacksAndMessages in onStop does not reach them.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewAnimation.fadeIn(scoreLayouts[j]);
                        }
                    }, 400);
                }
            }
        }, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lovetest_quizz_fragment, container, false);

        loadingProgress = (ViewLoadingDotsGrow) view.findViewById(R.id.loading_progress);

        countView = (TextView) view.findViewById(R.id.tv_count);
        questionView = (TextView) view.findViewById(R.id.tv_question);
        answer0View = (TextView) view.findViewById(R.id.reponse_0);
        answer1View = (TextView) view.findViewById(R.id.reponse_1);
        answer2View = (TextView) view.findViewById(R.id.reponse_2);

        scoreLayout0 = (LinearLayout) view.findViewById(R.id.score_layout_0);
        scoreLayout1 = (LinearLayout) view.findViewById(R.id.score_layout_1);
        scoreLayout2 = (LinearLayout) view.findViewById(R.id.score_layout_2);
        scoreLayouts = new LinearLayout[]{scoreLayout0, scoreLayout1, scoreLayout2};

        scoreBg0 = (ImageView) view.findViewById(R.id.score_bg_0);
        scoreBg1 = (ImageView) view.findViewById(R.id.score_bg_1);
        scoreBg2 = (ImageView) view.findViewById(R.id.score_bg_2);
        scoreBgs = new ImageView[]{scoreBg0, scoreBg1, scoreBg2};

        scoreSelection0 = (ImageView) view.findViewById(R.id.score_selection_0);
        scoreSelection1 = (ImageView) view.findViewById(R.id.score_selection_1);
        scoreSelection2 = (ImageView) view.findViewById(R.id.score_selection_2);
        scoreSelections = new ImageView[]{scoreSelection0, scoreSelection1, scoreSelection2};

        for (int i = 0; i < 3; i++) {
            // This copy of i gives each click listener its own fixed answer position.
            final int j = i;
            scoreLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selection(j);
                }
            });
        }

        return view;
    }

    public void selection(int j) {
        // The score is looked up by the tapped position: with scores {0, 5, 10}, tapping the
        // second answer posts score 5. Every tap posts, including repeated taps on the same
        // answer.
        EventBus.getDefault().post(new QuizzResponseEvent(index, scores[j]));
        for (int i = 0; i < 3; i++) {
            if (i == j) {
                scoreSelections[i].setVisibility(View.VISIBLE);
                scoreBgs[i].setImageResource(R.drawable.bg_selection_selected);
            } else {
                scoreSelections[i].setVisibility(View.INVISIBLE);
                scoreBgs[i].setImageResource(R.drawable.bg_selection);
            }
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where the view updates below must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitQuizzEvent(InitQuizzEvent event) {
        this.question = event.getQuestion();
        this.reponses = event.getReponses();
        this.scores = event.getScores();
        this.index = event.getIndex();
        this.total = event.getTotal();
        // A new event replaces the stored question data. Any reveal still pending will then show
        // the newest data.
        initQuizz();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the time the
        // fragment is started.
        EventBus.getDefault().register(this);
        if (revealPending) {
            initQuizz();
        }
    }

    @Override
    public void onStop() {
        // Clears the pending reveal before unregistering, so it cannot fire while the fragment is
        // stopped.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
