/*
 * Lets the user pick one of three game modes and turn custom questions on or off. Each of the
 * three option layouts calls selection with its index. Mode 0 can always be chosen, while modes 1
 * and 2 need a premium user and otherwise open the subscription screen. A chosen mode is announced
 * on the default EventBus as a ModeSelectionEvent and shown through the highlight and background
 * of each option. The custom-questions text and checkbox need a logged-in user and send anyone
 * else to the login screen.
 */
package com.torvovan.lovetest.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.activities.V3_CustomQuestionsActivity;
import com.torvovan.lovetest.activities.V3_SubscriptionActivity;
import com.torvovan.lovetest.activities.account.LoginActivity;
import com.torvovan.lovetest.api.events.ModeSelectionEvent;
import com.torvovan.lovetest.model.User;

import org.greenrobot.eventbus.EventBus;

public class LevelFragment extends Fragment {

    public LinearLayout scoreLayout0;
    public LinearLayout scoreLayout1;
    public LinearLayout scoreLayout2;
    /**
     * These arrays are index-aligned, so index i in scoreLayouts, scoreBgs and scoreSelections
     * always refers to the same option.
     */
    public LinearLayout scoreLayouts[];
    public ImageView scoreBg0;
    public ImageView scoreBg1;
    public ImageView scoreBg2;
    public ImageView scoreSelection0;
    public ImageView scoreSelection1;
    public ImageView scoreSelection2;
    public ImageView premiumCover1;
    public ImageView premiumCover2;
    public ImageView scoreSelections[];
    public ImageView scoreBgs[];

    public AppCompatTextView customText;
    public AppCompatCheckBox customCheck;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.v3_fragment_game2, container, false);
        customText = root.findViewById(R.id.tv_custom);
        customCheck = root.findViewById(R.id.check_custom);
        scoreLayout0 = root.findViewById(R.id.score_layout_0);
        scoreLayout1 = root.findViewById(R.id.score_layout_1);
        scoreLayout2 = root.findViewById(R.id.score_layout_2);
        scoreLayouts = new LinearLayout[]{scoreLayout0, scoreLayout1, scoreLayout2};
        scoreBg0 = root.findViewById(R.id.score_bg_0);
        scoreBg1 = root.findViewById(R.id.score_bg_1);
        scoreBg2 = root.findViewById(R.id.score_bg_2);
        scoreBgs = new ImageView[]{scoreBg0, scoreBg1, scoreBg2};
        scoreSelection0 = root.findViewById(R.id.score_selection_0);
        scoreSelection1 = root.findViewById(R.id.score_selection_1);
        scoreSelection2 = root.findViewById(R.id.score_selection_2);
        premiumCover1 = root.findViewById(R.id.premium_cover_1);
        premiumCover2 = root.findViewById(R.id.premium_cover_2);
        scoreSelections = new ImageView[]{scoreSelection0, scoreSelection1, scoreSelection2};
        for (int i = 0; i < 3; i++) {
            // Copied into an effectively final local so that each listener captures its own index
            // rather than the loop counter.
            int finalI = i;
            scoreLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selection(finalI);
                }
            });
        }

        customText.setOnClickListener(this::openCustomQuestions);
        customCheck.setOnCheckedChangeListener(this::setCustomQuestions);

        // The covers are set once, when the view is created, from the premiumUser value at that
        // moment.
        updatePremiumCovers();

        return root;
    }

    private void openCustomQuestions(View view) {
        if (User.getInstance(getActivity()) == null)
            startActivity(new Intent(getActivity(), LoginActivity.class));
        else
            startActivity(new Intent(getActivity(), V3_CustomQuestionsActivity.class));
    }

    /**
     * Keeps the checkbox and LoveTestApp.customQuestions in step with the login state. Without a
     * user, checking the box opens login and the box is reset to unchecked, which calls this
     * listener again with status false. With a user, the flag becomes 1 when checked and 0 when
     * unchecked.
     */
    private void setCustomQuestions(CompoundButton compoundButton, boolean status) {
        if (User.getInstance(getActivity()) == null) {
            if (status)
                startActivity(new Intent(getActivity(), LoginActivity.class));
            customCheck.setChecked(false);
        } else {
            LoveTestApp.customQuestions = status ? 1 : 0;
        }
    }

    /**
     * Mode indices 0 to 2 are posted as 2 to 4, so tapping the middle option posts
     * ModeSelectionEvent(3). A premiumUser value above -1 unlocks all modes. At -1 only mode 0
     * posts, and modes 1 and 2 open the subscription screen without changing the highlight.
     */
    public void selection(int mode) {
        if (LoveTestApp.premiumUser > -1 || mode == 0) {
            EventBus.getDefault().post(new ModeSelectionEvent(mode + 2));
            for (int i = 0; i < 3; i++) {
                if (i == mode) {
                    scoreSelections[i].setVisibility(View.VISIBLE);
                    scoreBgs[i].setImageResource(R.drawable.bg_selection_selected);
                } else {
                    scoreSelections[i].setVisibility(View.INVISIBLE);
                    scoreBgs[i].setImageResource(R.drawable.bg_selection);
                }
            }
        } else {
            startActivity(new Intent(getActivity(), V3_SubscriptionActivity.class));
        }
    }

    /**
     * For non-premium users (premiumUser == -1), the backgrounds of options 1 and 2 are hidden and
     * their premium covers shown; any other value reverses this. Option 0 is not changed here.
     */
    public final void updatePremiumCovers() {
        scoreBg1.setVisibility(LoveTestApp.premiumUser == -1 ? View.INVISIBLE : View.VISIBLE);
        scoreBg2.setVisibility(LoveTestApp.premiumUser == -1 ? View.INVISIBLE : View.VISIBLE);
        premiumCover1.setVisibility(LoveTestApp.premiumUser == -1 ? View.VISIBLE : View.INVISIBLE);
        premiumCover2.setVisibility(LoveTestApp.premiumUser == -1 ? View.VISIBLE : View.INVISIBLE);
    }
}
