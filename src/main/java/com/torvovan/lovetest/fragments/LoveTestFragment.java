/*
 * Shows one question of the love test with three answer options and records the chosen answer's
 * score in the hosting LoveTestActivitySlider. The POSITION argument selects the question, the
 * response texts and the score row from the activity. Tapping an option stores that option's score
 * for this position and highlights only the chosen option. On resume, any "%s" in the question is
 * replaced with the other person's name held by the activity.
 */
package com.torvovan.lovetest.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovan.lovetest.LoveTestActivitySlider;
import com.torvovan.lovetest.R;

public class LoveTestFragment extends Fragment {

    public static final String POSITION = "position";
    /**
     * 1-based question number read from the arguments; it defaults to -1 when missing, so the
     * POSITION argument must be at least 1 for the array lookups below.
     */
    private int position;
    private LinearLayout scoreLayout0;
    private LinearLayout scoreLayout1;
    private LinearLayout scoreLayout2;
    private LinearLayout[] scoreLayouts;
    private ImageView scoreSelection0;
    private ImageView scoreSelection1;
    private ImageView scoreSelection2;
    private ImageView[] scoreSelections;
    private ImageView scoreBg0;
    private ImageView scoreBg1;
    private ImageView scoreBg2;
    private ImageView[] scoreBgs;
    private TextView questionText;
    private TextView response0View;
    private TextView response1View;
    private TextView response2View;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.lovetest_fragment, container, false);

        // The last two arguments ensure LayoutParams are inflated
        // properly.
        position = getArguments().getInt(POSITION, -1);
        questionText = (TextView) rootView.findViewById(R.id.lovetest_question);
        response0View = (TextView) rootView.findViewById(R.id.reponse_0);
        response1View = (TextView) rootView.findViewById(R.id.reponse_1);
        response2View = (TextView) rootView.findViewById(R.id.reponse_2);
        scoreLayout0 = (LinearLayout) rootView.findViewById(R.id.score_layout_0);
        scoreLayout1 = (LinearLayout) rootView.findViewById(R.id.score_layout_1);
        scoreLayout2 = (LinearLayout) rootView.findViewById(R.id.score_layout_2);
        // The three arrays are indexed by option number 0 to 2, which matches the loop in
        // onCreateView and the index passed to selection.
        scoreLayouts = new LinearLayout[]{scoreLayout0, scoreLayout1, scoreLayout2};
        scoreBg0 = (ImageView) rootView.findViewById(R.id.score_bg_0);
        scoreBg1 = (ImageView) rootView.findViewById(R.id.score_bg_1);
        scoreBg2 = (ImageView) rootView.findViewById(R.id.score_bg_2);
        scoreBgs = new ImageView[]{scoreBg0, scoreBg1, scoreBg2};
        scoreSelection0 = (ImageView) rootView.findViewById(R.id.score_selection_0);
        scoreSelection1 = (ImageView) rootView.findViewById(R.id.score_selection_1);
        scoreSelection2 = (ImageView) rootView.findViewById(R.id.score_selection_2);
        scoreSelections = new ImageView[]{scoreSelection0, scoreSelection1, scoreSelection2};

        // position is 1-based while the activity's arrays are 0-based; for example, position 3
        // reads questions[2] and responses.get(2).
        questionText.setText(((LoveTestActivitySlider) getActivity()).getQuestions()[position -1]);
        String[] responses = ((LoveTestActivitySlider) getActivity()).getResponses().get(position - 1);
        response0View.setText(responses[0]);
        response1View.setText(responses[1]);
        response2View.setText(responses[2]);
        for (int x = 0; x < 3; x++) {
            // Each listener needs its own final copy of the loop index so it reports the option it
            // was created for.
            final int optionIndex = x;
            scoreLayouts[x].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selection(optionIndex);
                }
            });
        }

        return rootView;
    }

    /**
     * Stores the score under the 1-based position; for example, choosing option 1 on position 3
     * passes getScores().get(2)[1] to setScoresVar(3, ...), then shows the marker and selected
     * background on option 1 only.
     */
    public void selection(int selection) {
        ((LoveTestActivitySlider) getActivity()).setScoresVar(position, ((LoveTestActivitySlider) getActivity()).getScores().get(position - 1)[selection]);
        for (int x = 0; x < 3; x++) {
            if (x == selection) {
                scoreSelections[x].setVisibility(View.VISIBLE);
                scoreBgs[x].setImageResource(R.drawable.bg_selection_selected);
            } else {
                scoreSelections[x].setVisibility(View.INVISIBLE);
                scoreBgs[x].setImageResource(R.drawable.bg_selection);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The replacement works on the text currently shown, so once "%s" has been replaced, later
        // resumes find no placeholder and leave the text as it is.
        String question = questionText.getText().toString();
        question = question.replace("%s", ((LoveTestActivitySlider) getActivity()).getHisName());
        questionText.setText(question);
    }
}
