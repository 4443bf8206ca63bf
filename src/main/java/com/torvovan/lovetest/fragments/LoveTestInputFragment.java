/*
 * Collects the two names for the love test and pushes every edit straight into the hosting
 * LoveTestActivitySlider. A "simpleTest" argument, defaulting to true, decides whether the top
 * title is shown.
 */
package com.torvovan.lovetest.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torvovan.lovetest.LoveTestActivitySlider;
import com.torvovan.lovetest.R;

public class LoveTestInputFragment extends Fragment {

    private EditText yourNameInput;
    private EditText hisNameInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.lovetest_input_fragment, container, false);

        Boolean isSimple = getArguments().getBoolean("simpleTest", true);
        // INVISIBLE hides the title but keeps its space in the layout.
        if (!isSimple) {
            View topText = rootView.findViewById(R.id.top_title);
            topText.setVisibility(View.INVISIBLE);
        }

        yourNameInput = (EditText) rootView.findViewById(R.id.your_name);
        hisNameInput = (EditText) rootView.findViewById(R.id.his_name);

        // onTextChanged sends the whole current text on every change, so the activity always holds
        // the latest value of each field, including an empty string after clearing it.
        yourNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((LoveTestActivitySlider) getActivity()).setYourName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same as above for the other person's name, forwarded to setHisName.
        hisNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((LoveTestActivitySlider) getActivity()).setHisName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }


}
